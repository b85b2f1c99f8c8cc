/*
 * Handles the positive button of a CustomDialogTask dialog. It dismisses the dialog and runs the
 * branch matching the action string. The branches mark a solution as paid and auto-move, uninstall
 * a downloaded deck, reset scores, re-enable Play Games, open the store page or accept the privacy
 * policy.
 */
package com.aldebex.sol3d;

import android.app.Dialog;
import android.view.View;

import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.log.AnalyticsTracker;
import com.aldebex.sol3d.solve.Solver;

class YesClickListener implements View.OnClickListener {

    final CustomDialogTask task;
    final Dialog dialog;

    YesClickListener(CustomDialogTask parent, Dialog dialog){
        task = parent;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        // Any action not matched below is treated as a target and handed to browseTo, so each
        // handled branch must clear this flag.
        boolean browseToAction = true;

        if (task.action.equals("setFirstTimeToFalse")){
            task.owner.upgradeMessageShown = false;

            browseToAction = false;
        }

        if (task.action.equals("adSolutionAsk")){
            Solver.instance.solutionPaid = true;
            task.owner.settingsDirty = true;
            Deck.instance.clearSelection();
            Deck.instance.requestAutoMove();
            browseToAction = false;
        }

        if (task.action.equals("adUninstallDeck")){
            if (task.owner.uninstallDeckName.equals(task.owner.currentDownloadDeck)){
                // This runs only when the removed deck is the current download deck. Face 3 resets
                // to 0 with a reload, and deck 18 switches to 14, before the files are deleted.
                if (task.owner.currentFace == 3){
                    task.owner.currentFace = 0;
                    Front.instance.needsReload = true;
                }

                if (task.owner.currentDeck == 18){
                    task.owner.setCurrentDeck(14);
                }

                task.owner.settingsDirty = true;
            }

            Downloader.deleteDeck(task.owner.uninstallDeckName); // Delete downloaded files
            // After deletion, the download screen's status is refreshed and a toast names the
            // removed deck.
            DeckDownload.instance.refreshDeckStatus();
            task.owner.showShortToastIfActive(task.owner.getText(R.string.dl_Uninstalled).toString() + " " + task.owner.uninstallDeckName +".");
            browseToAction = false;
        }

        if (task.action.equals("adResetScores")){
            Scores.resetScores();
            // The scores screen is closed if it is open after the reset.
            if (Scores.instance != null){
                Scores.instance.finish();
            }

            browseToAction = false;
        }

        if (task.action.equals("adNoMoreGPS")){
            task.owner.useGooglePlayStore = true;
            task.owner.settingsDirty = true;
            Front.instance.onCleared();
            browseToAction = false;
        }

        if (task.action.equals("RateEmailDismiss")){
            task.owner.browseTo(AnalyticsTracker.getCurrentStoreUrl());
            browseToAction = false;
        }

        if (task.action.equals("PrivacyPolicy")){
            Common.privacyPolicyAccepted = true;
            task.owner.settingsDirty = true;
            browseToAction = false;
        }

        if (browseToAction)
            task.owner.browseTo(task.action);
    }

}
