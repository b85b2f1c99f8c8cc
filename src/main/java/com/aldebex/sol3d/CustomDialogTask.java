/*
 * Builds and shows a custom dialog with a title, a message and up to three buttons, then wires
 * each button to a listener that gets this task and the dialog. An empty label hides its button,
 * and the action string stored here decides what the listeners do. It creates a Dialog on
 * Common.currentActivity, so it must run on the UI thread.
 */
package com.aldebex.sol3d;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldebex.sol3d.log.Logger;

class CustomDialogTask implements Runnable {

    final Common owner;
    final CharSequence message;
    final String title;
    final String yesLabel;
    final String noLabel;
    /**
     * The key read by the Yes, No and Neutral listeners; the Yes listener passes any unrecognised
     * key to browseTo.
     */
    final String action;
    final String neutralLabel;

    CustomDialogTask(Common parent, CharSequence message, String title, String yesLabel, String noLabel, String neutralLabel, String action){
        owner = parent;
        this.message = message;
        this.title = title;
        this.yesLabel = yesLabel;
        this.noLabel = noLabel;
        this.neutralLabel = neutralLabel;
        this.action = action;
    }

    public void run() {
        try{
            final Dialog dialog = new Dialog(Common.currentActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView tvyes = (TextView) dialog.findViewById(R.id.tvYes);
            TextView tvno = (TextView) dialog.findViewById(R.id.tvNo);
            TextView tvneutral = (TextView) dialog.findViewById(R.id.tvNeutral);

            TextView tv = (TextView)dialog.findViewById(R.id.message);
            TextView tvtitle = (TextView)dialog.findViewById(R.id.tvTitle);
            tv.setText(message);
            tvtitle.setText(title);

            if ("".equals(yesLabel)){
                tvyes.setVisibility(View.GONE);
            } else {
                tvyes.setVisibility(View.VISIBLE);
                tvyes.setText(yesLabel);
            }

            if ("".equals(noLabel)){
                tvno.setVisibility(View.GONE);
                // Hiding No also hides vYesBreak, and hiding Neutral hides vNoBreak, so no
                // separator is left beside a hidden button.
                dialog.findViewById(R.id.vYesBreak).setVisibility(View.GONE);
            } else {
                tvno.setVisibility(View.VISIBLE);
                tvno.setText(noLabel);
            }

            if ("".equals(neutralLabel)){
                tvneutral.setVisibility(View.GONE);
                dialog.findViewById(R.id.vNoBreak).setVisibility(View.GONE);
            } else {
                tvneutral.setVisibility(View.VISIBLE);
                tvneutral.setText(neutralLabel);
            }

            dialog.show();

            try{
                // Limit the scroll area to the screen height
                LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.cdLlScroll);
                // A 0,0 spec is UNSPECIFIED, so the measured height is the full content height,
                // not the visible height.
                ll.measure(0,0);

                int svHeight = ll.getMeasuredHeight();
                int maxHeight = Common.screenHeight - Common.scaleForScreen(120);

                // Only content taller than the screen height minus a scaled 120 has its scroll
                // view capped; shorter content keeps its natural height.
                if (svHeight > maxHeight){
                    LayoutParams sp = dialog.findViewById(R.id.cdScroll).getLayoutParams();
                    sp.height = maxHeight;
                }

            } catch (Exception | Error e){
                // A failure while sizing the scroll area is logged on its own, so the buttons
                // still get their listeners.
                Logger.error("Common", "CustomDialog() 1",e);
            }

            // Listeners are attached even to hidden buttons, which receive no taps.
            tvyes.setOnClickListener(new YesClickListener(this, dialog));
            tvno.setOnClickListener(new NoClickListener(this, dialog));
            tvneutral.setOnClickListener(new NeutralClickListener(this, dialog));
        } catch (Exception | Error e){
            Logger.error("Common", "CustomDialog() 2",e);
        }
    }

}
