/*
 * Launches the given activity class from Common.currentActivity. Before that, it records in
 * Common.reverseLandscape whether the current display is rotated 270 degrees.
 */
package com.aldebex.sol3d;

import android.content.Intent;
import android.view.Surface;

import com.aldebex.sol3d.log.Logger;

final class StartActivityTask implements Runnable {
    final Class activityClass;


    StartActivityTask(Class activityClass){
        this.activityClass = activityClass;
    }

    public void run() {
        // The flag is reset first, so if the rotation lookup fails or there is no current
        // activity, it reads false.
        Common.reverseLandscape = false;

        try{
            if (Common.currentActivity != null){
                Common.reverseLandscape = Common.currentActivity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270;
            }
        }
        catch (Exception | Error e){
            Logger.error("Common", "startActivity()",e);
        }

        Common.currentActivity.startActivity(new Intent(Common.currentActivity, activityClass));
    }
}
