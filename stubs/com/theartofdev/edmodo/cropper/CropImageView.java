// Stand-in for the Android image cropper's CropImageView (no registry serves it): shows a picture from a Uri, rotates it, crops it centred at a fixed aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

	public enum CropShape {
		/**
		 * Only RECTANGLE exists here; the library's CropShape also offers OVAL.
		 */
		RECTANGLE
	}

	private Bitmap bitmap;
	private boolean fixedAspectRatio;
	private int aspectRatioX = 1;
	private int aspectRatioY = 1;

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFixedAspectRatio(boolean fixed) {
		fixedAspectRatio = fixed;
	}

	/**
	 * The shape is ignored in this stub; the library's view draws its crop window in the shape
	 * given.
	 */
	public void setCropShape(CropShape shape) {
	}

	/** Sets the crop's aspect ratio, x:y. */
	public void setAspectRatio(int x, int y) {
		aspectRatioX = x;
		aspectRatioY = y;
	}

	/** Rotates the picture clockwise by degrees. */
	public void rotateImage(int degrees) {
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
	}

	/** Loads and shows the picture at uri (file or content); an unreadable one clears the view. */
	public void setImageUri(Uri uri) {
		Bitmap loaded = null;
		boolean isFile = uri.getScheme() == null || "file".equals(uri.getScheme());
		try (InputStream in = isFile ? new FileInputStream(uri.getPath()) : getContext().getContentResolver().openInputStream(uri)) {
			loaded = BitmapFactory.decodeStream(in);
		} catch (IOException | RuntimeException e) {
			loaded = null;
		}
		setBitmap(loaded);
	}

	/** The largest centred part of the current picture at the aspect ratio (the whole picture when the ratio is not fixed); null without a picture. */
	public Bitmap getCroppedImage() {
		// Crops a centred area in this stub; the library's view crops the area of the crop window
		// the user moved and sized.
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropWidth = width;
		int cropHeight = height;
		if (fixedAspectRatio) {
			if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
				cropWidth = Math.max(1, (int) ((long) height * aspectRatioX / aspectRatioY));
			} else {
				cropHeight = Math.max(1, (int) ((long) width * aspectRatioY / aspectRatioX));
			}
		}
		return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
	}

	private void setBitmap(Bitmap newBitmap) {
		bitmap = newBitmap;
		setImageBitmap(newBitmap);
	}
}
