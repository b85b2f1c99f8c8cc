/*
 * Shows a toast built from toast_layout with the message centred, and picks a larger text size for
 * short messages. Nothing is shown if the current activity is finishing, and any failure is only
 * logged.
 */
package com.aldebex.sol3d;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.aldebex.sol3d.log.Logger;

class StyledToastTask implements Runnable {
    final Common owner;
    final CharSequence message;
    final int duration;

    StyledToastTask(Common parent, CharSequence message, int duration){

        owner = parent;
        this.message = message;
        this.duration = duration;
    }

    public void run() {
        if (Common.currentActivity.isFinishing()){
            return;
        }

        try{
            LayoutInflater inflater = Common.currentActivity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) Common.currentActivity.findViewById(R.id.toast_layout_root));
            TextView text = (TextView) layout.findViewById(R.id.toast_text);
            text.setGravity(Gravity.CENTER);
            text.setText(message);
            int lineLength=message.length();

            // Get longest line
            int newlineIndex = message.toString().indexOf("\n");
            // Only the first newline counts. If it lies past the middle, the first line is taken
            // as the longest; otherwise the rest minus one is used. "Hello\nWorld!!!!" (15 chars,
            // newline at 5) gives 15 - 7 = 8. A newline at index 0 is ignored.
            if (newlineIndex>0){
                if (newlineIndex>((lineLength/2)-1)){
                    lineLength=newlineIndex;
                } else {
                    lineLength=lineLength-(newlineIndex+2);
                }
            }

            // A length under 15 uses scaled size 60; anything longer uses 40.
            if (lineLength<15){
                text.setTextSize(owner.getScaledSize(60));
            } else {
                text.setTextSize(owner.getScaledSize(40));
            }

            Toast toast = new Toast(Common.instance);
            toast.setDuration(duration);
            toast.setView(layout);
            toast.show();
        } catch (Exception | Error e){
            Logger.error("Common", "Toastie()",e);
        }
    }

}
