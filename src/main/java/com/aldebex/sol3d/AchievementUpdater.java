/*
 * Refreshes the front screen's score display after a score change and, when Google Play Games is
 * enabled and the player is signed in, unlocks achievements for score thresholds. run reads
 * owner.scoringMode. Vegas mode (2) first stores the score in the Vegas field for the current draw
 * count, then checks money thresholds. Points mode (1) checks point thresholds. Mode 0 and any
 * unknown mode only refresh the display. Flags on Common.instance stop an achievement from being
 * unlocked twice. Any new unlock saves settings, shows a toast and opens the achievements screen.
 * It touches views and shows a toast, so it must be posted to the UI thread.
 */
package com.aldebex.sol3d;

import com.google.android.gms.games.Games;
import com.aldebex.sol3d.log.Logger;

/**
 * A Runnable so callers can post it; its only state is the two values passed to the constructor.
 */
class AchievementUpdater implements Runnable{

    /**
     * Game state that this class reads for mode, score and draw count, and writes for the Vegas
     * score fields and the settings save.
     */
    final Common owner;
    /**
     * Signed amount the score just moved by; only whether it is non-zero matters, and that decides
     * the pulse animation.
     */
    final int scoreChange;

    AchievementUpdater(Common parent, int scoreChange) {
        owner = parent;
        this.scoreChange = scoreChange;
    }

    public void run() {
        try {
            // With no front screen there is nothing to refresh and no API client for unlocks, so
            // the whole update is skipped.
            if (Front.instance == null) { // Front-screen not active.
                return;
            }

            // Set by any unlock below; it drives the save, the toast and the achievements screen
            // at the end.
            boolean altered = false;
            Front.instance.setScoreBoxVisibility();
            Front.instance.updateScoreValue();

            // The default label shares case 0, so an unrecognised mode updates the display but
            // unlocks nothing.
            switch (owner.scoringMode) {
                default:
                case 0:
                    break;

                case 2: // Vegas
                    // This is stored even when Play Games is off or the player is signed out, so
                    // the Vegas score for each draw mode is always kept.
                    if (owner.drawThreeCards) {
                        owner.vegas3Score = owner.score;
                    } else {
                        owner.vegas1Score = owner.score;
                    }

                    // The thresholds are independent ifs in rising order, so one run can unlock
                    // several. A first score of 5500 unlocks 1000, 2000 and 5000, and the flags
                    // then set stop those from firing again.
                    if (Common.instance.useGooglePlayStore) {
                        if (Front.instance.isSignedIn()) {
                            if (owner.score >= 1000 && !Common.instance.ach1000Bucks){
                                Common.instance.ach1000Bucks = true;
                                altered = true;
                                Games.Achievements.unlock(Front.instance.getApiClient(), owner.getText(R.string.gp_ach_1000bucks).toString());
                            }
                            if (owner.score >= 2000 && !Common.instance.ach2000Bucks){
                                Common.instance.ach2000Bucks = true;
                                altered = true;
                                Games.Achievements.unlock(Front.instance.getApiClient(), owner.getText(R.string.gp_ach_2000bucks).toString());
                            }
                            if (owner.score >= 5000 && !Common.instance.ach5000Bucks){
                                Common.instance.ach5000Bucks = true;
                                altered = true;
                                Games.Achievements.unlock(Front.instance.getApiClient(), owner.getText(R.string.gp_ach_5000bucks).toString());
                            }
                            if (owner.score >= 10000 && !Common.instance.ach10000Bucks){
                                Common.instance.ach10000Bucks = true;
                                altered = true;
                                Games.Achievements.unlock(Front.instance.getApiClient(), owner.getText(R.string.gp_ach_10000bucks).toString());
                            }
                            if (owner.score >= 20000 && !Common.instance.ach20000Bucks){
                                Common.instance.ach20000Bucks = true;
                                altered = true;
                                Games.Achievements.unlock(Front.instance.getApiClient(), owner.getText(R.string.gp_ach_20000bucks).toString());
                            }
                            if (owner.score >= 50000 && !Common.instance.ach50000Bucks){
                                Common.instance.ach50000Bucks = true;
                                altered = true;
                                Games.Achievements.unlock(Front.instance.getApiClient(), owner.getText(R.string.gp_ach_50000bucks).toString());
                            }
                            if (owner.score >= 100000 && !Common.instance.ach100000Bucks){
                                Common.instance.ach100000Bucks = true;
                                altered = true;
                                Games.Achievements.unlock(Front.instance.getApiClient(), owner.getText(R.string.gp_ach_100000bucks).toString());
                            }
                            if (owner.score >= 200000 && !Common.instance.ach200000Bucks){
                                Common.instance.ach200000Bucks = true;
                                altered = true;
                                Games.Achievements.unlock(Front.instance.getApiClient(), owner.getText(R.string.gp_ach_200000bucks).toString());
                            }
                            if (owner.score >= 500000 && !Common.instance.ach500000Bucks){
                                Common.instance.ach500000Bucks = true;
                                altered = true;
                                Games.Achievements.unlock(Front.instance.getApiClient(), owner.getText(R.string.gp_ach_500000bucks).toString());
                            }
                            if (owner.score >= 1000000 && !Common.instance.ach1000000Bucks){
                                Common.instance.ach1000000Bucks = true;
                                altered = true;
                                Games.Achievements.unlock(Front.instance.getApiClient(), owner.getText(R.string.gp_ach_1000000bucks).toString());
                            }
                        }
                    }

                    break;

                case 1: // Points
                    if (Common.instance.useGooglePlayStore) {
                        if (Front.instance.isSignedIn()) {
                            // The same pattern applies to points. A score of 740 with no flags set
                            // unlocks 710 and 730 but not 745.
                            if (owner.score >= 710 && !Common.instance.ach710Points){
                                Common.instance.ach710Points = true;
                                altered = true;
                                Games.Achievements.unlock(Front.instance.getApiClient(), owner.getText(R.string.gp_ach_710points).toString());
                            }
                            if (owner.score >= 730 && !Common.instance.ach730Points){
                                Common.instance.ach730Points = true;
                                altered = true;
                                Games.Achievements.unlock(Front.instance.getApiClient(), owner.getText(R.string.gp_ach_730points).toString());
                            }
                            if (owner.score >= 745 && !Common.instance.ach745Points){
                                Common.instance.ach745Points = true;
                                altered = true;
                                Games.Achievements.unlock(Front.instance.getApiClient(), owner.getText(R.string.gp_ach_745points).toString());
                            }

                        }

                    }
            }

            // Pulses the score only when it changed and a scoring mode is active.
            if (scoreChange != 0 && owner.scoringMode != 0) {
                Front.instance.startScorePulse();
            }

            if (altered) {
                //save if we have changed the achievements
                owner.settingsDirty = true;
                owner.saveSettings();
                owner.showShortToastRes(R.string.GPS_NewAchievement);
                // Opens the Play Games achievements list on top of the front screen, so the player
                // sees the new unlock.
                Front.instance.startActivityForResult(Games.Achievements.getAchievementsIntent(Front.instance.getApiClient()), 0);
            }



        } catch (Exception | Error e) {
            // Any exception or error, including one from the Play Games calls, is logged and ends
            // the run; unlocks after the failing one are not attempted in that run.
            Logger.error("Common", "updateScore()", e);
        }

    }
}
