/*
 * Reads a loaded achievement list and mirrors each unlocked achievement into a boolean flag on
 * Common.instance. Each achievement id is compared against string resources looked up through the
 * Front activity. Flags are only ever set, never cleared. Any unlocked achievement marks the
 * settings dirty.
 */
package com.aldebex.sol3d;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.aldebex.sol3d.log.Logger;

/**
 * Result callback for an achievement load; onResult passes the result on to applyAchievements.
 */
class AchievementLoader implements ResultCallback<Achievements.LoadAchievementsResult> {

	/**
	 * Used only to look up the achievement id string resources.
	 */
	final Front front;

	AchievementLoader(final Front front) {
		this.front = front;
	}

	@Override
	public void onResult(final Achievements.LoadAchievementsResult arg0) {
		applyAchievements(arg0);
	}

	public void applyAchievements(final Achievements.LoadAchievementsResult result) {
		// A null result is logged and ignored, leaving every flag as it was.
		if (result == null) {
			Logger.warn("Front", "Achievements.load() onResult() is null");
			return;
		}
		// Any exception or Error thrown while walking the list is caught below and logged. Flags
		// set for earlier achievements are kept, but the rest of the list is not processed.
		try {
			for (final Achievement ach : result.getAchievements()) {
				final String id = ach.getAchievementId();

				// Only unlocked achievements are matched; achievements in any other state change
				// no flag.
				final boolean isUnlocked = ach.getState() == Achievement.STATE_UNLOCKED;
				if (isUnlocked) {
					// Each flag is ORed with its id match, so a flag that is true stays true. An
					// id that matches none of the resources sets no flag. Every id resource is
					// looked up again for each achievement.
					Common.instance.ach10Wins |= id.equals(front.getText(R.string.gp_ach_10wins).toString());
					Common.instance.ach20Wins |= id.equals(front.getText(R.string.gp_ach_20wins).toString());
					Common.instance.ach50Wins |= id.equals(front.getText(R.string.gp_ach_50wins).toString());
					Common.instance.ach100Wins |= id.equals(front.getText(R.string.gp_ach_100wins).toString());
					Common.instance.ach2Mins |= id.equals(front.getText(R.string.gp_ach_2mins).toString());
					Common.instance.ach1Min |= id.equals(front.getText(R.string.gp_ach_1min).toString());
					Common.instance.ach710Points |= id.equals(front.getText(R.string.gp_ach_710points).toString());
					Common.instance.ach730Points |= id.equals(front.getText(R.string.gp_ach_730points).toString());
					Common.instance.ach745Points |= id.equals(front.getText(R.string.gp_ach_745points).toString());
					Common.instance.ach1000Bucks |= id.equals(front.getText(R.string.gp_ach_1000bucks).toString());
					Common.instance.ach2000Bucks |= id.equals(front.getText(R.string.gp_ach_2000bucks).toString());
					Common.instance.ach5000Bucks |= id.equals(front.getText(R.string.gp_ach_5000bucks).toString());
					Common.instance.ach10000Bucks |= id.equals(front.getText(R.string.gp_ach_10000bucks).toString());
					Common.instance.ach20000Bucks |= id.equals(front.getText(R.string.gp_ach_20000bucks).toString());
					Common.instance.ach50000Bucks |= id.equals(front.getText(R.string.gp_ach_50000bucks).toString());
					Common.instance.ach100000Bucks |= id.equals(front.getText(R.string.gp_ach_100000bucks).toString());
					Common.instance.ach200000Bucks |= id.equals(front.getText(R.string.gp_ach_200000bucks).toString());
					Common.instance.ach500000Bucks |= id.equals(front.getText(R.string.gp_ach_500000bucks).toString());
					Common.instance.ach1000000Bucks |= id.equals(front.getText(R.string.gp_ach_1000000bucks).toString());
				}
				// Settings become dirty whenever at least one unlocked achievement is seen, even
				// if its id matches no flag.
				Common.instance.settingsDirty |= isUnlocked;
			}
		}
		catch (Exception | Error e) {
			Logger.error("Front", "onSignInSucceeded() 2", e);
		}
	}
}
