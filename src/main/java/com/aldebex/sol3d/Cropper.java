/*
 * Lets the user pick a gallery image, crop it to the card ratio 175:248 and store it as the custom
 * card back. onCreate scales the inner layout, sets up the fixed-ratio CropImageView and posts a
 * CropperLoadTask. The picker opens through an ACTION_PICK intent, either straight from
 * checkPermissionsAndPick or after the storage permission result. onActivityResult then loads the
 * returned URI and enables the rotate and crop buttons. saveCroppedImage writes, reloads, scales
 * and frames the crop into CardImages.backgrounds[17], saves it as custom_back.png in private
 * storage, sets CardImages.customBackLoaded and finishes with RESULT_OK.
 */
package com.aldebex.sol3d;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldebex.sol3d.actor.CardImages;
import com.aldebex.sol3d.log.Logger;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class Cropper extends Activity {

  /**
   * Request code that ties startActivityForResult in pickImage to the check in onActivityResult.
   */
  private static int PICK_IMAGE_REQUEST_CODE = 200;
  private Button cropButton, rotateButton;
  /**
   * Package-private, and null until onCreate assigns it from the layout.
   */
  CropImageView cropImageView = null;
  private View.OnClickListener clickListener = new CropperClickListener(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Common.currentActivity = this;
    if (Common.reverseLandscape) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    else                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    setContentView(R.layout.cropper);

    LinearLayout llCrInside = (LinearLayout) findViewById(R.id.llCrInside);
    // The width, height and each padding value of the inner layout go through
    // Common.scaleForScreen, and setLayoutParams is called again so the changed params take
    // effect.
    llCrInside.getLayoutParams().height = Common.scaleForScreen(llCrInside.getLayoutParams().height);
    llCrInside.getLayoutParams().width = Common.scaleForScreen(llCrInside.getLayoutParams().width);
    llCrInside.setLayoutParams(llCrInside.getLayoutParams());
    llCrInside.setPadding( Common.scaleForScreen(llCrInside.getPaddingLeft()), Common.scaleForScreen(llCrInside.getPaddingTop()), Common.scaleForScreen(llCrInside.getPaddingRight()), Common.scaleForScreen(llCrInside.getPaddingBottom()) );

    cropImageView = (CropImageView) findViewById(R.id.civCrCropper);
    cropImageView.setFixedAspectRatio(true);
    cropImageView.setCropShape( CropImageView.CropShape.RECTANGLE );
    // 175:248 matches the 175x248 size that saveCroppedImage later scales the crop to, so the
    // chosen rectangle keeps its shape through that resize.
    cropImageView.setAspectRatio(175, 248);
    cropImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    Common.instance.setupButton(R.id.bCrLoad, clickListener);

    rotateButton = Common.instance.setupButton(R.id.bCrRotate, clickListener);
    // Rotate and crop are enabled only in onActivityResult, once a picked image has been set on
    // the cropper.
    rotateButton.setEnabled(false);
    cropButton = Common.instance.setupButton(R.id.bCrCrop, clickListener);
    cropButton.setEnabled(false);

    findViewById(R.id.tvCrCredits).setOnClickListener(clickListener);
    Common.instance.setupButton(R.id.bCrClose, clickListener);

    Handler handler = new Handler();
    // The handler is bound to the main thread, so the load task runs there after a 2 ms delay,
    // once onCreate has returned.
    handler.postDelayed( new CropperLoadTask(this), 2 );
  } // end onCreate()

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other request code, or a cancelled pick, leaves the cropper and the buttons untouched.
    if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      Uri imageUri = getPickedImageUri(data);

      cropImageView.setImageUri(imageUri);
      rotateButton.setEnabled(true);
      cropButton.setEnabled(true);
    }
  } // end onActivityResult()

  private final int permissionRequestCode = 124;

  private void pickImage() {
    try {
      Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      // When no app handles the pick intent, resolveActivity returns null and nothing happens;
      // only a thrown exception or error shows the no-crop-app message.
      if (pickIntent.resolveActivity(getPackageManager()) != null) {
        startActivityForResult(pickIntent, PICK_IMAGE_REQUEST_CODE);
      }
    }
    catch (Exception | Error e) {
      Logger.error("Cropper", "doLoad()", e);
      Common.instance.showResMessageShort(R.string.dc_no_crop_app);
    }
  } // end pickImage()

  // URI of the temporary image file in the external cache directory.
  private Uri getTempImageUri() {
    Uri outputFileUri = null;

    File cacheDir = getExternalCacheDir();
    if (cacheDir != null) outputFileUri = Uri.fromFile(new File(cacheDir.getPath(), "pickImageResult.jpeg"));

    return outputFileUri;
  } // end getTempImageUri()

  // Method to retrieve URI of the image from Intent data.
  public Uri getPickedImageUri(Intent data) {
    // A null intent, or one whose action is ACTION_IMAGE_CAPTURE, counts as a camera result and
    // yields the temporary cache file URI, which is null without an external cache directory;
    // otherwise the URI comes from the intent's data.
    final boolean isCamera;
    if (data != null) {
      String action = data.getAction();
      isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
    }
    else {
      isCamera = true;
    }

    Uri selectedImageUri = null;
    if (isCamera) {
      selectedImageUri = getTempImageUri();
    }
    else {
      selectedImageUri = data.getData();
    }

    return selectedImageUri;
  } // end getPickedImageUri()

  /**
   * Each stage shows a toast and returns early on failure, so customBackLoaded is set and
   * RESULT_OK returned only when all four stages succeed; a failure after slot 17 was assigned
   * resets that slot to null.
   */
  final void saveCroppedImage() {
    Bitmap croppedImage = null;
    try {
      croppedImage = cropImageView.getCroppedImage();
    }
    catch (OutOfMemoryError e) {
      Common.instance.showResMessageShort(R.string.dc_out_of_memory);
      return;
    }
    catch (Exception | Error e) {
      Common.instance.showResMessageShort(R.string.dc_save_fail);
      return;
    }

    // save file
    // This first write holds the raw crop. It is replaced by the framed image further down.
    try (OutputStream outFile = openFileOutput("custom_back.png", MODE_PRIVATE)) {
      croppedImage.compress(Bitmap.CompressFormat.PNG, 100, outFile);
      outFile.flush();
    }
    catch (Exception | Error e) {
      Common.instance.showResMessageShort(R.string.dc_save_fail);
      return;
    }

    // read back saved file, resize
    Bitmap scaledCardImage;
    try (FileInputStream fisCardImage = Common.instance.openFileInput("custom_back.png")) {
      Bitmap loadedCard = BitmapFactory.decodeStream(fisCardImage);

      // Reloading from the file and scaling to 175x248 gives a fixed size, whatever the pixel size
      // of the crop taken from the source image.
      scaledCardImage = Bitmap.createScaledBitmap(loadedCard, 175, 248, true);
    }
    catch (Exception | Error e) {
      Common.instance.showResMessageShort(R.string.dc_save_fail);
      return;
    }

    // place into frame
    try {
      Bitmap rawFrame = BitmapFactory.decodeResource(getResources(), R.raw.framecustom);
      // The frame is scaled to 256x256 and the card is drawn at offset 4,4, so the card covers x 4
      // to 178 and y 4 to 251 inside the frame.
      Bitmap scaledFrame = Bitmap.createScaledBitmap(rawFrame, 256, 256, true);

      CardImages.backgrounds[17] = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas( CardImages.backgrounds[17] );
      canvas.drawBitmap(scaledFrame, 0, 0, null);
      canvas.drawBitmap(scaledCardImage, 4, 4, null);
    }
    catch (Exception | Error e) {
      CardImages.backgrounds[17] = null;
      Common.instance.showResMessageShort(R.string.dc_save_fail);
      return;
    }

    // save full image
    try (OutputStream outFile = openFileOutput("custom_back.png", MODE_PRIVATE)) {
      CardImages.backgrounds[17].compress(Bitmap.CompressFormat.PNG, 100, outFile);
      outFile.flush();
    }
    catch (Exception | Error e) {
      CardImages.backgrounds[17] = null;
      Common.instance.showResMessageShort(R.string.dc_save_fail);
      return;
    }

    CardImages.customBackLoaded = true;

    setResult(RESULT_OK);
    finish();
  } // end saveCroppedImage()

  /**
   * Requests WRITE_EXTERNAL_STORAGE only when it is not yet granted, and picking then continues in
   * onRequestPermissionsResult; when it is already granted, no request is made and the picker
   * opens at once.
   */
  final void checkPermissionsAndPick() {
    List<String> deniedLabels = new ArrayList<>();
    List<String> permissionRequests = new ArrayList<>();

    if (!collectDeniedPermission(permissionRequests, Manifest.permission.WRITE_EXTERNAL_STORAGE)) deniedLabels.add("Write External Storage");

    if (permissionRequests.size() > 0) {
      if (deniedLabels.size() > 0) {
        for (int n=0; n<deniedLabels.size(); n++) {
          ActivityCompat.requestPermissions(this, permissionRequests.toArray(new String[permissionRequests.size()]), permissionRequestCode);
        }

        Logger.info("Options", "4");
      }
      else {
        ActivityCompat.requestPermissions(this, permissionRequests.toArray(new String[permissionRequests.size()]), permissionRequestCode);
      }
    } // end if (permissionRequests.size() > 0)
    else { // nothing to request
      pickImage();
    }
  } // end checkPermissionsAndPick()

  /**
   * Adds the permission to the request list when it is not granted. Returns true if it is already
   * granted, or if it is missing but shouldShowRequestPermissionRationale is true; it returns
   * false only when the permission is missing and no rationale is to be shown, and the caller then
   * records a denied label.
   */
  private boolean collectDeniedPermission(List<String> permissionRequests, String requestedPermission) {
    boolean approved = true;

    // Add the permission to the list if not yet granted
    if (ContextCompat.checkSelfPermission(Common.instance, requestedPermission) != PackageManager.PERMISSION_GRANTED) {
      permissionRequests.add(requestedPermission);
      approved = ActivityCompat.shouldShowRequestPermissionRationale(this, requestedPermission);
    }

    return approved;
  } // end collectDeniedPermission()

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    Logger.info("Options", "onRequestPermissionsResult() Start");

    if (requestCode == permissionRequestCode) {
      // The map starts with GRANTED for the storage permission and is then overwritten from the
      // result arrays, so the picker opens unless the results report that permission as not
      // granted, in which case the screen finishes.
      Map<String, Integer> perms = new HashMap<>();
      perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
      for (int i = 0; i < permissions.length; i++) perms.put(permissions[i], grantResults[i]);
      if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        pickImage();
      }
      else this.finish();
    }
  } // end on onRequestPermissionsResult()

} // end class Cropper
