/*
 * Routes taps on the cropper screen to the Cropper. The buttons pick an image after a permission
 * check, rotate the crop view by 90 degrees, save the crop, open the credits link in a browser, or
 * close the screen.
 */
package com.aldebex.sol3d;

import android.view.View;

class CropperClickListener implements View.OnClickListener {
    final Cropper cropper;

    CropperClickListener(Cropper c){
        cropper =c;
    }

    /**
     * A view id that matches none of the checks does nothing.
     */
    public void onClick(View v) {
        final int id = v.getId();

        if (id==R.id.bCrLoad){
            cropper.checkPermissionsAndPick();
        }

        if (id==R.id.bCrRotate){
            cropper.cropImageView.rotateImage(90);
        }

        if (id==R.id.bCrCrop){
            cropper.saveCroppedImage();
        }

        if (id==R.id.tvCrCredits){
            Common.instance.browseTo(cropper.getText(R.string.dc_credit_url).toString());
        }

        if(id == R.id.bCrClose){
            cropper.finish();
        }
    }
}
