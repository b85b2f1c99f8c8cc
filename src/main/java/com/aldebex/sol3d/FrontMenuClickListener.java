/*
 * Handles taps on the front screen's menu items by view id, checking for scoring changes before
 * any item acts. The single-step undo and redo items act and return at once. Every other item
 * first hides the menu, then opens a screen, starts a deck action, shows a Play Games board or
 * achievements, or quits the app.
 */
package com.aldebex.sol3d;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.log.Logger;
import com.aldebex.sol3d.solve.Solver;

class FrontMenuClickListener implements View.OnClickListener {

	final Front front;

	FrontMenuClickListener(Front front) {
		this.front = front;
	}

	@Override
	public void onClick(View view) {

		front.checkScoringChange();

		int i=view.getId();

		// These items return before setMenuVisible(false), so the menu's visibility is left
		// unchanged.
		if (i==R.id.miFrUndoSubMenu) { Deck.instance.undo(true); return; }
		else if (i==R.id.miFrRedoSubMenu) { Deck.instance.redo(true); return; }

		front.setMenuVisible(false);

		if (i==R.id.miFrCurrentGame) {
			front.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// The sub-menu opens only for a game that is still in progress.
			if (!Deck.instance.gameWon) front.subMenuLayout.setVisibility(View.VISIBLE);
		}

		else if (i==R.id.miFrUndoAllSubMenu) Deck.instance.requestUndo();
		else if (i==R.id.miFrRedoAllSubMenu) Deck.instance.requestRedo();

		else if (i==R.id.miFrNewGame) front.handleSolutionRequest();
		else if (i==R.id.miFrScores) Common.openActivity(Scores.class);
		else if (i==R.id.miFrOptions) Common.openActivity(Options.class);
		else if (i==R.id.miFrGPS_LB) {

			// When not signed in, the request is kept in a pending flag and sign-in starts instead
			// of the board being shown.
			if (front.gpsHelper.isSignedIn()) front.showLeaderboard();
			else { front.showLeaderboardPending=true; front.checkGpsSignIn();}

		} else if (i==R.id.miFrGPSAch) {

			if (front.gpsHelper.isSignedIn()) front.showAchievements();
			else { front.showAchievementsPending=true; front.checkGpsSignIn();}

		} else if (i==R.id.miFrSolution) {

			// The solution needs winnable games enabled and a solution from the solver; otherwise
			// a dialog is shown and nothing else happens.
			if (!Common.instance.winnableGames || !(Solver.instance.hasSolution())) {
				Common.instance.showSimpleDialog(front.getText(R.string.front_menu_Solution).toString(),
						front.getText(R.string.front_menu_Solution_Not));
				return;
			}

			front.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Solver.instance.solutionPaid=true;
			if (Solver.instance.solutionPaid) {
				// Starts automatic moves and clears any card selection.
				Deck.instance.requestAutoMove();
				Deck.instance.clearSelection();
			}
		}

		// Help, About and Quit are separate if statements, but each id matches at most one of
		// them.
		if (i==R.id.miFrHelp) Common.openActivity(Help.class);

		if (i==R.id.miFrAbout) Common.openActivity(About.class);

		if (i==R.id.miFrQuit) {
			// backgrounded is set before finishing, and AdViewCreator checks it so that no ads are
			// created afterwards.
			Front.backgrounded=true;
			try {
				// finishAffinity is available only from Jelly Bean on; older versions finish just
				// this activity.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) front.finishAffinity();
				else front.finish();
			} catch (Exception | Error e) {
				Logger.error("Front", "Quit failed, try harder", e);
				// If finishing throws, finish is tried once more, and then the process is ended
				// with System.exit.
				try {
					front.finish();
					System.exit(0);
				} catch (Exception | Error ee) { Logger.error("Front", "Quit failed again, seriously?", ee); }
			}
		}

	}
}
