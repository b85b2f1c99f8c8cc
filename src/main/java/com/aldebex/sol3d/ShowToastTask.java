/*
 * Shows a toast from a string resource on the current activity, and does nothing if that activity
 * is finishing; it must run on the UI thread.
 */
package com.aldebex.sol3d;

import android.widget.Toast;

class ShowToastTask implements Runnable {
    final Common owner;
    final int messageId;
    final int duration;

    ShowToastTask(Common parent, int messageId, int duration){

        owner = parent;
        this.messageId = messageId;
        this.duration = duration;
    }

    public void run() {
        if (Common.currentActivity.isFinishing()){
            return;
        }

        Toast.makeText(Common.currentActivity, messageId, duration).show();
    }
}
