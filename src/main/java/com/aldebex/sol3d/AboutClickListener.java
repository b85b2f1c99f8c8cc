/*
 * Routes clicks on the About screen to actions by view id. The actions are showing what's new,
 * opening store pages or the web page, composing an email, showing a difficulty dialog, and
 * closing the screen. Each branch works through the shared Common.instance. Only the pro-store
 * branch and the close button finish the About activity.
 */
package com.aldebex.sol3d;

import android.view.View;

import com.aldebex.sol3d.log.AnalyticsTracker;
import com.aldebex.sol3d.solve.Solver;

class AboutClickListener implements View.OnClickListener {

	final About about;

	AboutClickListener(final About about) {
		this.about = about;
	}

	@Override
	public void onClick(final View v) {
		final int vid = v.getId();
		if (vid == R.id.ivAbWhatsNew) {
			Common.instance.showWhatsNew();
		}
		else if (vid == R.id.ivAbGetPro) {
			// The pro link opens only when a pro store URL exists; otherwise the click does
			// nothing. The About screen is finished before the browser is opened.
			if (AnalyticsTracker.hasProStoreUrl()) {
				about.finish();
				Common.instance.browseTo(AnalyticsTracker.getProStoreUrl());
			}
		}
		else if (vid == R.id.tvAboutText2) {
			Common.instance.browseTo(AnalyticsTracker.getCurrentStoreUrl());
		}
		else if (vid == R.id.tvAboutText3) {
			if (AnalyticsTracker.hasDevStoreUrl()) {
				Common.instance.browseTo(AnalyticsTracker.getDevStoreUrl());
			}
		}
		else if (vid == R.id.ivAboutImage || vid == R.id.tvAbEmail) {
			// Email subject is the About title with the version, the app name and "(<version>)",
			// with an empty body.
			Common.instance.sendEmail(about.getText(R.string.email).toString(), about.getString(R.string.About, Common.instance.versionName) + " " + about.getText(R.string.app_name).toString()
					+ "  (" + Common.instance.versionName + ")", "");
		}
		else if (vid == R.id.tvAbWebpage) {
			Common.instance.browseTo(about.getText(R.string.webpagelink).toString());
		}
		else if (vid == R.id.bAboutDifficulty) {
			if (Common.instance.winnableGames) {
				// The number shown is the solver difficulty plus 50, so a difficulty of 10 is
				// shown as 60.
				Common.instance.showSimpleDialog(about.getText(R.string.about_difficulty).toString(),
						about.getText(R.string.about_diff_diag1) + " " + (Solver.instance.difficulty + 50) + " " + about.getText(R.string.about_diff_diag2));
			}
			else {
				// Without winnable games the dialog shows a fixed text with no number.
				Common.instance.showSimpleDialog(about.getText(R.string.about_difficulty).toString(), about.getText(R.string.about_diff_diag3));
			}
		}
		else if (vid == R.id.bAbClose) {
			about.finish();
		}
	}
}
