/*
 * Checks the Scores activity as reached from Front's menu after games played through the app. The
 * tests cover the per-mode statistics and their highlight, pinch zoom, reset, cloud save and load,
 * and restoring a score by code. Each test launches Front and plays through New Game. openScores
 * then pauses Front and builds Scores from the intent Front started, giving it window focus only
 * after layout; backToGame resumes Front. The statistics are reset before each test, and the touch
 * helper builds multi-pointer events for the pinch.
 */
package com.aldebex.sol3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldebex.sol3d.actor.Deck;
import com.aldebex.standin.ServerStandIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Scores screen reached from Front's menu after games played through the app. */
@RunWith(RobolectricTestRunner.class)
public class ScoresScreenTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Front front;
	ActivityController<Front> frontController;

	/** Statistics are static and Robolectric keeps statics between tests: start as a fresh process. */
	@Before
	public void freshProcess() {
		Scores.stats = new SaveData();
		// suppressRecording is cleared too, so the games played in each test are counted.
		Scores.suppressRecording = false;
	}

	/** Starts the app and closes the welcome dialog, as a first-time user does. */
	void launch() throws Exception {
		frontController = Start.launch();
		front = frontController.get();
		// tap draws five frames after the click, so the first deal can proceed.
		tap(ShadowDialog.getLatestDialog(), R.id.tvYes);
	}

	static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Five frames after each click let the game react on its render loop.
		Start.frames(5);
	}

	/** Menu, New Game; the winnable-deal question is answered Skip (then never asked again). */
	void newGame() {
		front.findViewById(R.id.miFrNewGame).performClick();
		Start.frames(5);
		// The question is asked only until Skip has been answered once.
		if (!Common.instance.skipWinnableQuestion) tap(ShadowDialog.getLatestDialog(), R.id.tvNo);
		// Twenty frames let the new deal get under way before the next step.
		Start.frames(20);
	}

	Scores openScores() {
		front.findViewById(R.id.miFrScores).performClick();
		Start.idle(Duration.ofMillis(50));
		Intent intent = shadowOf(front).getNextStartedActivity();
		// Front is paused first, as it would be behind Scores.
		frontController.pause();
		// The lifecycle is stepped one call at a time so that focus can come after a layout idle.
		ActivityController<Scores> controller = Robolectric.buildActivity(Scores.class, intent).create().start().postCreate(null).resume().visible();
		Start.idle(Duration.ofMillis(50));      // laid out before the window gets focus, as on a device
		controller.windowFocusChanged(true);
		return controller.get();
	}

	/** Back from Scores to the game. */
	void backToGame() {
		frontController.resume();
		Start.frames(20);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static float size(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getTextSize();
	}

	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// The toast's own layout holds its text in toast_text, so the text is read from that view.
		return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	static MotionEvent touch(int action, float... xy) {
		// xy holds one x, y pair per pointer; pointer i gets id i and the i-th pair, and an odd
		// leftover value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A lost and a won game show in the draw-three normal column, highlighted; pinch zooms about the fingers. */
	@Test
	@Config(qualifiers = "w1000dp-h800dp-land")
	public void statisticsForTheModeHighlightedAndPinchZoom() throws Exception {
		launch();
		newGame();                           // the first deal is given up: a loss
		Deck.instance.startWinAnimation();   // the game's own win handler (all cards home)
		newGame();
		Scores scores = openScores();
		assertEquals("2", text(scores, R.id.N3_played));
		assertEquals("1", text(scores, R.id.N3_won));
		// One win in two played gives 50%.
		assertEquals("50%", text(scores, R.id.N3_win_percent));
		assertEquals("1", text(scores, R.id.N3_win_streak));
		assertEquals("1", text(scores, R.id.N3_lose_streak));
		assertEquals("0", text(scores, R.id.N1_played));
		assertEquals("0", text(scores, R.id.V3_played));
		int blue = android.graphics.Color.rgb(128, 176, 255);
		// The draw-three normal column is the current mode's, so its values are blue and 1.25
		// times the text size of the other columns.
		assertEquals(blue, ((TextView) scores.findViewById(R.id.N3_played)).getCurrentTextColor());
		assertEquals(size(scores, R.id.N1_played) * 1.25f, size(scores, R.id.N3_played), 0.01f);

		View toucher = scores.findViewById(R.id.rlScoresToucher);
		View scroll = scores.findViewById(R.id.svScores);
		toucher.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The second finger goes down at (300, 200); its pointer index is packed into the action's
		// upper bits.
		toucher.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 200));
		toucher.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 350, 200));
		// The fingers start hypot(200, 100) ≈ 223.6 apart and end hypot(300, 100) ≈ 316.2 apart,
		// so the scale is about 1.414. The pivot is the fingers' midpoint, (200, 150), both before
		// and after the move.
		float spread = (float) Math.hypot(300, 100) / (float) Math.hypot(200, 100);
		assertEquals(spread, scroll.getScaleX(), 0.001f);
		assertEquals(200f, scroll.getPivotX(), 0.01f);
		assertEquals(150f, scroll.getPivotY(), 0.01f);
	}

	/** Reset asks first; No keeps the statistics, Yes clears them and closes the screen. */
	@Test
	public void resetAfterTheConfirmingDialog() throws Exception {
		launch();
		newGame();
		Scores scores = openScores();
		assertEquals("1", text(scores, R.id.N3_played));
		scores.findViewById(R.id.bScResetScores).performClick();
		Start.idle(Duration.ofMillis(50));
		// No keeps the count at 1 and leaves the screen open.
		tap(ShadowDialog.getLatestDialog(), R.id.tvNo);
		assertEquals(1, Scores.stats.n3Played);
		assertFalse(scores.isFinishing());
		scores.findViewById(R.id.bScResetScores).performClick();
		Start.idle(Duration.ofMillis(50));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(scores.getText(R.string.scores_Reset_Scores), ((TextView) confirm.findViewById(R.id.tvTitle)).getText().toString());
		tap(confirm, R.id.tvYes);
		// Yes finishes Scores, and once reopened after the return to the game, the count reads 0.
		assertTrue(scores.isFinishing());
		backToGame();
		assertEquals("0", text(openScores(), R.id.N3_played));
	}

	static String savedGame() {
		// The snapshot is opened under the device's unique id; a failed open gives an empty
		// string, so the caller's check fails and it keeps waiting.
		Snapshots.OpenSnapshotResult open = Games.Snapshots.open(null, Common.getUniqueId(), false).await();
		return open.getStatus().isSuccess() ? new String(open.getSnapshot().getSnapshotContents().readFully()) : "";
	}

	/** A Vegas game is saved to the cloud after New Game; after a reset, Load brings it back. */
	@Test
	public void cloudSaveThenLoadBringsTheStatisticsBack() throws Exception {
		// keepScore 2, stored before launch, gives Vegas scoring, so the game lands in the V3
		// column.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
				.edit().putInt("keepScore", 2).commit();
		launch();
		newGame();
		int money = Common.instance.getScore();
		// Polls up to 100 times, 20 ms apart, until the cloud save holds the current money.
		for (int i = 0; i < 100 && !savedGame().contains("\"_sc\":" + money); i++) Start.idle(Duration.ofMillis(20));
		Scores scores = openScores();
		scores.findViewById(R.id.bScResetScores).performClick();
		Start.idle(Duration.ofMillis(50));
		tap(ShadowDialog.getLatestDialog(), R.id.tvYes);
		backToGame();
		scores = openScores();
		assertEquals("0", text(scores, R.id.V3_played));
		// The V3 column's text size is taken while it is empty, to show that the load keeps the
		// same column highlighted.
		float highlighted = size(scores, R.id.V3_played);
		scores.findViewById(R.id.bScLoadScore).performClick();
		Intent picker = shadowOf(scores).getNextStartedActivityForResult().intent;
		assertEquals(Snapshots.ACTION_SELECT_SNAPSHOT, picker.getAction());
		// The picker's result names the snapshot saved earlier, which Scores then loads.
		shadowOf(scores).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_NAME, Common.getUniqueId()));
		Start.idle(Duration.ofMillis(50));
		// The load brings back the played count, the money and scoring mode 2.
		assertEquals("1", text(scores, R.id.V3_played));
		assertEquals("$ " + money, text(scores, R.id.V3_current));
		assertEquals(2, Common.instance.scoringMode);
		assertEquals(highlighted, size(scores, R.id.V3_played), 0.01f);
	}

	/** Applies a code; the restore is done when Apply returns. */
	void enterCode(Scores scores, String code) {
		// Long-pressing Close and then Reset opens the code dialog; a long press on Reset alone
		// does not.
		scores.findViewById(R.id.bScClose).performLongClick();
		scores.findViewById(R.id.bScResetScores).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.idle(Duration.ofMillis(50));
	}

	/** The hidden long-press sequence restores a score by code; an unknown code changes nothing. */
	@Test
	public void restoreByCodeFromTheScoreServer() throws Exception {
		File root = tmp.getRoot();
		File file = new File(root, "www.scores.example/android/ab12cd.score");
		// The score file sits in the temporary folder that ServerStandIn serves, named after the
		// code.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("N3_played=40\nN3_won=12\nN3_highest=650\nN3_win_streak=3\n"
				+ "N3_lose_streak=-5\nN3_best_time=95000\nkeepScore=1\ndrawThreeCards=true\nScore=120\n"
				+ "Current_streak=2\n").getBytes("UTF-8"));
		launch();
		newGame();
		Scores scores = openScores();
		ServerStandIn server = ServerStandIn.start(root);   // after launch, which starts Start's own
		System.clearProperty("http.proxyHost");              // served over HTTPS alone
		try {
			float highlighted = size(scores, R.id.N3_played);
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			scores.findViewById(R.id.bScResetScores).performLongClick();   // not armed: no dialog
			assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
			// The entered code has spaces and upper case, yet it must still fetch ab12cd.score.
			enterCode(scores, " AB12CD ");
			assertEquals("Score restored", toast());
			assertEquals("40", text(scores, R.id.N3_played));
			// 12 won of 40 played shows as 30%; the stored lose streak of -5 shows as 5, and Score
			// 120 fills N3_current.
			assertEquals("30%", text(scores, R.id.N3_win_percent));
			assertEquals("650", text(scores, R.id.N3_highest));
			assertEquals("120", text(scores, R.id.N3_current));
			assertEquals("5", text(scores, R.id.N3_lose_streak));
			// keepScore 1 with draw three keeps the N3 column highlighted.
			assertEquals(highlighted, size(scores, R.id.N3_played), 0.01f);
			// An unknown code shows the failure toast and leaves the restored counts unchanged.
			enterCode(scores, "nosuchcode");
			assertEquals("It did not work...  :(", toast());
			assertEquals("40", text(scores, R.id.N3_played));
			assertEquals(12, Scores.stats.n3Wins);
			Files.write(new File(file.getParentFile(), "vq7r3k.score").toPath(), ("V1_played=9\nV1_won=4\n"
					+ "keepScore=2\ndrawThreeCards=false\nScore=363\n").getBytes("UTF-8"));
			assertEquals(1, Common.instance.scoringMode);   // from standard scoring to Vegas, draw one
			// This file switches to Vegas draw one and sets its money to 363, which Scores shows
			// with a dollar sign and stores under Vegas1Score.
			enterCode(scores, "vq7r3k");
			assertEquals("Score restored", toast());
			assertEquals("9", text(scores, R.id.V1_played));
			assertEquals(363, Common.instance.vegas1Score);
			assertEquals("$ 363", text(scores, R.id.V1_current));
			assertEquals(363, scores.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("Vegas1Score", 0));
		} finally {
			// The server is stopped even when an assertion fails.
			server.stop();
		}
	}
}
