/*
 * Loads a custom background image on its own thread. It decodes the URI held in
 * Common.customImage, scales it to a maxDecodeSize square, rotates it if customImageRotate is set,
 * and stores it as CardImages.background. It then writes that bitmap to a private PNG file. When
 * decoding fails, or when scaling or saving fails, it clears customImage, switches to a built-in
 * texture and calls loadBackground. At the end it resets the renderer when one exists and clears
 * CardImages.wallpaperThread.
 */
package com.aldebex.sol3d.actor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.Front;
import com.aldebex.sol3d.R;
import com.aldebex.sol3d.log.Logger;

import java.io.OutputStream;

final class ImageLoadThread
  extends Thread
{
  ImageLoadThread() {}
  
  public void run()
  {
    Uri uri = Uri.parse(Common.instance.customImage);
    Common.instance.showLongToastRes(R.string.front_Loading);
    // 0 = loaded, 1 = general failure, 2 = out of memory, 3 = security failure
    int error = 1;
    Bitmap bitmap;
    try
    {
      bitmap = CardImages.decodeUri(uri);
      error = 0;
    }
    catch (OutOfMemoryError e)
    {
      bitmap = null;
      error = 2;
    }
    catch (SecurityException e)
    {
      bitmap = null;
      error = 3;
    }
    catch (Exception|Error e)
    {
      bitmap = null;
    }
    if (error > 0)
    {
      // Only English gets a message; other languages fall back silently with the same steps.
      if (Common.isEnglish()) {
        if (error == 2)
        {
          Common.instance.showLongToastIfActive("Out of memory error retrieving image.");
        }
        else if (error == 3)
        {
          Common.instance.showLongToastIfActive("Security error retrieving image. Note: leaving the app during the image fetch request will revoke the permissions.");
        }
        else
        {
          Common.instance.showLongToastIfActive("Error retrieving image.");
        }
      }
      bitmap = null;
    }
    if (bitmap == null)
    {
      Common.instance.customImage = "";
      // Only texture 12 is replaced, by 6; any other texture is kept and simply reloaded.
      if (Common.instance.backgroundTexture == 12)
      {
        Logger.info("Images", "Thread() 1. background load fail");
        Common.instance.backgroundTexture = 6;
      }
      CardImages.loadBackground();
    }
    else
    {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      Matrix matrix = new Matrix();
      // Each axis is scaled on its own, so the result is square whatever the aspect. For example,
      // with maxDecodeSize 1024, a 2048x1536 image gets factors 0.5 and about 0.667 and becomes
      // 1024x1024; a -90 rotation keeps it square.
      matrix.postScale((float)CardImages.maxDecodeSize / width, (float)CardImages.maxDecodeSize / height);
      if (Common.instance.customImageRotate) {
        matrix.postRotate(-90.0F);
      }
      try
      {
        CardImages.background = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // MODE_PRIVATE overwrites any earlier file. The wallpaper is unlocked
        // only after the PNG has been written.
        try (OutputStream stream = Common.instance.openFileOutput("custom_wallpaper.png", Context.MODE_PRIVATE)) {
          CardImages.background.compress(Bitmap.CompressFormat.PNG, 100, stream);
          stream.flush();
        }
        CardImages.wallpaperLocked = false;
      }
      catch (OutOfMemoryError e)
      {
        Common.instance.customImage = "";
        Logger.info("Images", "Thread() 2. background load fail");
        // Each scaling or saving failure resets the texture to 1 whatever was set, unlike the
        // decode failure path, which only changes texture 12.
        Common.instance.backgroundTexture = 1;
        Common.instance.showShortToastRes(R.string.dc_out_of_memory);
        CardImages.loadBackground();
      }
      catch (Exception e)
      {
        Common.instance.customImage = "";
        Logger.info("Images", "Thread() 3. background load fail");
        Common.instance.backgroundTexture = 1;
        Common.instance.showShortToastRes(R.string.dc_out_of_memory);
        CardImages.loadBackground();
      }
      catch (Error e)
      {
        Common.instance.customImage = "";
        Logger.info("Images", "Thread() 4. background load fail");
        Common.instance.backgroundTexture = 1;
        Common.instance.showShortToastRes(R.string.dc_out_of_memory);
        CardImages.loadBackground();
      }
    }
    // The renderer is reset on both success and fallback, so it picks up whichever background was
    // loaded.
    if ((Front.instance != null) && (Front.instance.renderer != null)) {
      Front.instance.renderer.reset();
    }
    CardImages.wallpaperThread = null;
  }
}
