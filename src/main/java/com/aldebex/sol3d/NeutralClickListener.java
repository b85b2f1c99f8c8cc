/*
 * Handles the neutral button of a CustomDialogTask dialog. It dismisses the dialog and clears
 * upgradeMessageShown. For "adSolutionAsk" it starts a new game, and for "RateEmailDismiss" it
 * opens an email draft whose subject holds the app name and version. Other actions do nothing
 * more.
 */
package com.aldebex.sol3d;

import android.app.Dialog;
import android.view.View;

class NeutralClickListener implements View.OnClickListener {

    final CustomDialogTask task;
    final Dialog dialog;

    NeutralClickListener(CustomDialogTask parent, Dialog dialog){
        task = parent;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        task.owner.upgradeMessageShown = false;

        if (task.action.equals("adSolutionAsk")){
            Front.instance.onNewGame();
            return;
        }

        if (task.action.equals("RateEmailDismiss")){
            task.owner.sendEmail(task.owner.getText(R.string.email).toString(),"Improve " + task.owner.getText(R.string.app_name).toString()+" ("+task.owner.versionName+")","");
            return;
        }

    }

}
