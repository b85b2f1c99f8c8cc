/*
 * Handles the negative button of a CustomDialogTask dialog: it dismisses the dialog, clears
 * upgradeMessageShown and acts on only two action keys.
 */
package com.aldebex.sol3d;

import android.app.Dialog;
import android.view.View;

class NoClickListener implements View.OnClickListener {
    final CustomDialogTask task;
    final Dialog dialog;

    NoClickListener(CustomDialogTask parent, Dialog dialog){
        task = parent;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        task.owner.upgradeMessageShown = false;

        if (task.action.equals("adSolutionAsk")){
            // For adSolutionAsk, skipping future asks and starting a new game happen only if the
            // dialog had a neutral button. adNoMoreGPS turns Play Games off.
            if (!"".equals(task.neutralLabel)){
                task.owner.skipWinnableQuestion = true;
                task.owner.settingsDirty = true;
                Front.instance.onNewGame();
            }

            return;
        }

        if (task.action.equals("adNoMoreGPS")){
            task.owner.useGooglePlayStore = false;
            task.owner.settingsDirty = true;
            Front.instance.onCleared();
            return;
        }
    }

}
