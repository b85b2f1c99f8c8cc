/*
 * A Runnable that, when run, starts the Cropper's permission check and image pick.
 */
package com.aldebex.sol3d;

class CropperLoadTask implements Runnable {
    final Cropper cropper;

    CropperLoadTask(Cropper c){
        cropper = c;
    }

    public void run() {
        cropper.checkPermissionsAndPick();
    }

}
