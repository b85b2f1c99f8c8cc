/*
 * Checks that new deals come from the solutions database for the current draw mode and difficulty,
 * and that menu Solution plays a stored solution through to the win. Private state is read by
 * reflection: the Solver's played array gives the board key, and the stored blob is compared card
 * by card with the deck. Settings change by opening Options from Front's menu, running a callback
 * on it and closing it, after which Front resumes and deals a new game.
 */
package com.aldebex.sol3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.solve.GameState;
import com.aldebex.sol3d.solve.Solver;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Winnable deals from the solutions database, at the chosen difficulty, and menu Solution. */
@RunWith(RobolectricTestRunner.class)
public class WinnableDealsTest {

	/**
	 * Reads a private field by reflection; owner is null for a static field.
	 */
	static Object field(Class<?> cls, Object owner, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The deck lies in the stored order of the board the Solver picked, not in suit order; returns its blob. */
	static byte[] assertDealtFromDatabase() throws Exception {
		// The board number comes from index 349 of played. It is joined with the draw mode into a
		// key such as v3_123 for draw three.
		int board = ((int[]) field(Solver.class, Solver.instance, "played"))[349];
		String key = "v" + (Common.instance.drawThreeCards ? 3 : 1) + "_" + board;
		byte[] blob;
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(Common.instance.getDatabasePath("solitaire3d.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT data FROM solutions WHERE key = ?", new String[] { key })) {
			// The key is the failure message, so a missing row names its board.
			assertTrue(key, c.moveToFirst());
			blob = c.getBlob(0);
		}
		boolean suitOrder = true;
		// The first 52 bytes are seats in deal order, read unsigned through the 0xff mask. A deck
		// lying exactly in suit order fails, which catches a deal that did not use the stored
		// board.
		for (int i = 0; i < 52; i++) {
			assertEquals(blob[i] & 0xff, Deck.instance.getCard(i).getSeat());
			suitOrder &= blob[i] == i;
		}
		assertFalse(suitOrder);
		return blob;
	}

	static void menu(int item) {
		Front.instance.menuIcon.performClick();
		FrontMenuTest.click(Front.instance, item);
	}

	/** Menu Solution replays the stored solution, one move per idle tick, until Deck detects the win. */
	static void solutionWins() {
		menu(R.id.miFrSolution);
		// Draws up to 8000 single frames, stopping as soon as gameWon is set.
		for (int n = 0; n < 8000 && !Deck.instance.gameWon; n++) Start.frames(1);
		assertTrue(Deck.instance.gameWon);
	}

	/** Options from the menu; 'change' is made there, Close returns to the game. */
	static void options(ActivityController<Front> front, Consumer<Options> change) {
		menu(R.id.miFrOptions);
		Intent intent = shadowOf(front.get()).getNextStartedActivity();
		// Follows Start.open and Start.close without their asserts. Front is paused, Options is
		// set up from the intent, the change is applied and Close is clicked. Then Options is
		// paused, Front resumed and Options stopped, and the idle lets the new deal be posted.
		front.pause();
		ActivityController<Options> options = Robolectric.buildActivity(Options.class, intent).setup();
		change.accept(options.get());
		options.get().findViewById(R.id.bOpClose).performClick();
		options.pause();
		front.resume();
		options.stop();
		Start.idle(Duration.ofMillis(100));
	}

	@Test
	public void dealsFromTheDatabaseAndSolutionWinsInDrawThreeAndDrawOne() throws Exception {
		ActivityController<Front> front = FrontMenuTest.launchAndCloseWelcome();
		assertTrue(Common.instance.drawThreeCards);
		// Easy (the default) on a fresh install takes only boards of difficulty byte 0.
		assertEquals(0, assertDealtFromDatabase()[191]);
		solutionWins();

		// Draw one at hard: back in the game, the draw change deals a new game of that band.
		options(front, o -> {
			o.findViewById(R.id.rbOp1Card).performClick();
			((Spinner) o.findViewById(R.id.spOpDifficulty)).setSelection(3);
		});
		assertFalse(Common.instance.drawThreeCards);
		int difficulty = assertDealtFromDatabase()[191];
		assertTrue("byte " + difficulty, difficulty >= 12 && difficulty <= 28);

		// The player draws a card first; the Solution takes it back, then plays to the win.
		FrontMenuTest.dealOut();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long t = SystemClock.uptimeMillis();
			// Screen pixels for a point at design x 40 on a board 480 wide, scaled to rawSizeAv
			// and centred, and design y 30 of 320 scaled to screen height. For example, width 800
			// and rawSizeAv 480 give x = 40 + 160 = 200.
			float x = 40 * Common.rawSizeAv / 480f + (Common.screenWidth - Common.rawSizeAv) / 2f, y = 30 * Common.screenHeight / 320f;
			Front.instance.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		}
		Start.idle(Duration.ofMillis(400));
		// The private pileState shows 1 at exposed[9] after the draw.
		assertEquals(1, ((GameState) field(Deck.class, Deck.instance, "pileState")).exposed[9]);
		solutionWins();
	}

	@Test
	public void withWinnableGamesOffSolutionOnlySaysThereIsNone() throws Exception {
		ActivityController<Front> front = FrontMenuTest.launchAndCloseWelcome();
		options(front, o -> o.findViewById(R.id.cbOpWinnable).performClick());
		assertFalse(Common.instance.winnableGames);
		menu(R.id.miFrSolution);
		// With winnable games off, Solution only shows the not-available message and queues no
		// action.
		assertEquals(front.get().getText(R.string.front_menu_Solution_Not).toString(), FrontMenuTest.dialogText(R.id.message).toString());
		assertEquals(0, Deck.instance.pendingAction);
	}
}
