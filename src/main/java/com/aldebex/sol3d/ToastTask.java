/*
 * Shows a plain toast with the given text and duration on the current activity. It skips the toast
 * if that activity is finishing, and logs any failure instead of throwing.
 */
package com.aldebex.sol3d;

import android.widget.Toast;

import com.aldebex.sol3d.log.Logger;

class ToastTask implements Runnable {

    final Common owner;
    final CharSequence message;
    final int duration;

    ToastTask(Common parent, CharSequence message, int duration){

        owner = parent;
        this.message = message;
        this.duration = duration;
    }

    public void run() {
        if (Common.currentActivity.isFinishing()){
            return;
        }

        try{
            Toast.makeText(Common.currentActivity, message, duration).show();
        } catch (Exception | Error e){
            Logger.error("Common", "SimpleToastie()",e);
        }
    }

}
