/*
 * Drives Front, the activity that Start.launch brings up, under Robolectric to check its menu, its
 * overlay icons and the settings screen that changes them. launchAndCloseWelcome clears the
 * statics a new process would not hold, launches the app and dismisses the welcome dialog. The
 * other helpers click a view and let posted work run, draw frames until the deal is laid out, read
 * the next started screen and read dialog text. Both tests start from that launch, then steer
 * Front by clicks, long clicks and key events. They assert on visibility, started screens, Deck's
 * state and stored preferences.
 */
package com.aldebex.sol3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldebex.sol3d.actor.Deck;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

/** The main menu, the overlay icons and the settings applied to them. */
@RunWith(RobolectricTestRunner.class)
public class FrontMenuTest {

	/**
	 * First start: Front comes up and the welcome dialog is closed as a new player would. The test
	 * JVM runs several app starts, so what a fresh process would not hold is cleared first.
	 */
	static ActivityController<Front> launchAndCloseWelcome() throws Exception {
		// Front.refreshTask and Scores.stats are static, so without this a task or counts left by
		// an earlier test in the same JVM would carry into this start.
		Front.refreshTask = null;
		Scores.stats = new SaveData();
		ActivityController<Front> controller = Start.launch();
		// Right after launch the latest dialog is the welcome dialog, and its Yes button closes it
		// so the deal can go on.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
		return controller;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// The 10 ms idle runs what the click posted, such as starting an activity, before the
		// caller asserts on it.
		Start.idle(Duration.ofMillis(10));
	}

	/** Draws frames until the deal is laid out. */
	static void dealOut() {
		// dealState 0 means the deal is laid out; the 400-frame cap keeps a stuck deal from
		// hanging the test, and later assertions then fail instead.
		for (int n = 0; n < 400 && Deck.instance.dealState != 0; n++) Start.frames(1);
	}

	static String started(Activity activity) {
		// getNextStartedActivity takes the intent off the queue, so each call reports the next
		// screen started after the previous call, or null when none was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	static CharSequence dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText();
	}

	@Test
	public void menuOpensClosesAndItsItemsDoWhatTheySay() throws Exception {
		Front front = launchAndCloseWelcome().get();
		assertFalse(front.isMenuVisible());
		front.menuIcon.performClick();
		assertTrue(front.isMenuVisible());
		front.menuIcon.performClick();
		assertFalse(front.isMenuVisible());
		// The menu key opens the menu and the back key closes it, just as the icon's second click
		// did.
		front.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(front.isMenuVisible());
		front.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(front.isMenuVisible());

		int[] items = { R.id.miFrScores, R.id.miFrOptions, R.id.miFrHelp, R.id.miFrAbout };
		String[] screens = { ".Scores", ".Options", ".Help", ".About" };
		// Each item is reached by opening the menu again, because choosing an item closes it; the
		// started screen's short class name must match, and the menu must be shut.
		for (int i = 0; i < items.length; i++) {
			front.menuIcon.performClick();
			click(front, items[i]);
			assertEquals(screens[i], started(front));
			assertFalse(front.isMenuVisible());
		}

		// Current Game opens the undo/redo sub-menu.
		front.menuIcon.performClick();
		click(front, R.id.miFrCurrentGame);
		assertEquals(View.VISIBLE, front.subMenuLayout.getVisibility());

		// New Game asks about the solution; "No" deals a new game, which counts as played.
		int played = Scores.totalPlayed();
		front.menuIcon.performClick();
		click(front, R.id.miFrNewGame);
		// The dialog's message must be the solution question; tvNeutral is the button that answers
		// No.
		assertEquals(front.getText(R.string.front_menu_Solution_Ask_Pro).toString(), dialogText(R.id.message).toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.tvNeutral).performClick();
		// dealState 1 means a new deal has started, and that deal raises the played count by one.
		assertEquals(1, Deck.instance.dealState);
		assertEquals(played + 1, Scores.totalPlayed());

		// Solution starts replaying the new deal's stored solution (WinnableDealsTest plays it out).
		front.menuIcon.performClick();
		click(front, R.id.miFrSolution);
		assertEquals(2, Deck.instance.pendingAction);
		assertTrue(front.autoPlayActive);
	}

	@Test
	public void overlayIconsFollowTheSettings() throws Exception {
		// With no permanent menu key, the menu icon is the only way into the menu, which is why
		// the options screen later refuses to hide it.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		ActivityController<Front> controller = launchAndCloseWelcome();
		Front front = controller.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, front.getRequestedOrientation());
		assertTrue(front.glSurfaceView.getKeepScreenOn());
		assertTrue((front.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

		// The sound icon turns sound off and shows it; the setting is stored.
		front.soundIcon.performClick();
		assertFalse(Common.instance.soundEnabled);
		assertEquals(R.drawable.fr_soundoff, shadowOf(front.soundIcon.getDrawable()).getCreatedFromResId());
		assertFalse(Common.instance.getSharedPreferences("prefs", 0).getBoolean("sound", true));

		// Long-pressing the score box opens Scores.
		front.findViewById(R.id.llFrScore).performLongClick();
		Start.idle(Duration.ofMillis(10));
		assertEquals(".Scores", started(front));

		// Long-pressing the menu icon opens the icon settings.
		front.menuIcon.performLongClick();
		Start.idle(Duration.ofMillis(10));
		// The intent Front started is replayed into a real OptionMain, with Front paused first as
		// it would be behind another screen.
		Intent intent = shadowOf(front).getNextStartedActivity();
		controller.pause();
		ActivityController<OptionMain> optionsController = Robolectric.buildActivity(OptionMain.class, intent).setup();
		OptionMain options = optionsController.get();
		click(options, R.id.cbOmShowSoundButton);
		click(options, R.id.cbOmshowHintButton);
		click(options, R.id.cbOmShowMenuButton); // without a menu key the box refuses to clear
		click(options, R.id.rbOmRight);
		click(options, R.id.cbOmTimer);
		((SeekBar) options.findViewById(R.id.sbOmButtonSize)).setProgress(10);
		((SeekBar) options.findViewById(R.id.sbOmOpaque)).setProgress(0);
		click(options, R.id.bOmClose);
		// Close finishes OptionMain. Pausing it and resuming Front runs Front's resume path, where
		// the changed settings are applied, and the 2 s idle lets posted layout work finish.
		assertTrue(options.isFinishing());
		optionsController.pause();
		controller.resume();
		Start.idle(Duration.ofSeconds(2));

		assertEquals(View.GONE, front.soundIcon.getVisibility());
		assertEquals(View.GONE, front.hintIcon.getVisibility());
		assertEquals(View.VISIBLE, front.menuIcon.getVisibility());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) front.menuIcon.getLayoutParams();
		// Button size progress 10 gives a 75 dp width, turned into pixels with round-half-up: at
		// density 2 that is (int) 150.5 = 150 px.
		assertEquals((int) (75 * front.getResources().getDisplayMetrics().density + 0.5f), params.width);
		// After the right-hand radio button is chosen, the menu icon is expected at the parent's
		// left edge, with no right-edge rule left.
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		// Opacity progress 0 still leaves the icons at alpha 0.2, the menu and undo icons alike.
		assertEquals(0.2f, front.menuIcon.getAlpha(), 0.001f);
		assertEquals(0.2f, front.undoIcon.getAlpha(), 0.001f);
		// The immersive flag must survive the return from the options screen.
		assertTrue((front.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

		// The score box now runs the game clock once the deal is laid out.
		dealOut();
		Start.idle(Duration.ofSeconds(3));
		// With the timer box ticked, the score label shows only digits after three seconds of
		// play; the label's text doubles as the failure message.
		assertTrue(front.scoreLabel.getText().toString(), front.scoreLabel.getText().toString().matches("[0-9]+"));
	}
}
