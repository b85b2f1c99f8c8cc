/*
 * Plays games through Front as a user would, by injecting touches on the GL view, clicking icons
 * and menu items and sending back-key events. It then reads Deck's private pileState by reflection
 * to check the piles, the history and the score. freshProcess runs before and after every test to
 * reset the statics a new process starts with. start launches with winnable games off and skips
 * the welcome dialog and the deal animation, and yOf and PILE_X turn pile numbers into board
 * points. GameState keeps, per pile, a hidden count, an exposed count and a cardGrid row of card
 * indices from the bottom; some tests edit that state directly or wrap GL10 in a proxy to watch
 * calls.
 */
package com.aldebex.sol3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aldebex.guard.IntegrityGuard;
import com.aldebex.sol3d.actor.Actor;
import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.effects.Explosion;
import com.aldebex.sol3d.solve.GameState;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Play from the app's start: touches on the board at the points the layout maps
 * to piles, the overlay icons, keys and menu items, checked on Deck's piles, the history and the
 * score. Winnable games are off (stored preference), so deals are random shuffles.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** Board x (of 480) per pile with the deck on the left: 1-7 tableau, 8 stock, 9 waste, 10-13 foundations. */
	static final int[] PILE_X = { 0, 36, 107, 175, 242, 308, 376, 445, 40, 130, 217, 287, 355, 430 };
	/**
	 * The application object, cast to Common, through which the tests read and set settings, the
	 * score and the sound pool.
	 */
	final Common app = (Common) RuntimeEnvironment.getApplication();
	ActivityController<Front> controller;

	// ---- the app as a user reaches it

	/** The statics a new process starts with; Robolectric keeps them from test to test. */
	@Before
	@After
	public void freshProcess() throws Exception {
		// Running after each test as well as before leaves the statics clean for the next test
		// class that shares this JVM.
		Deck.instance = null;
		Scores.stats = new SaveData();
		IntegrityGuard.flagged = IntegrityGuard.expectFreshInstall = IntegrityGuard.resetRequested = false;
		// Name and value pairs of private IntegrityGuard statics, set through reflection because
		// they cannot be reached directly; the loop steps by two.
		Object[] guard = { "failed", false, "initialized", false, "firstCheck", true, "lastElapsedSeconds", 0L };
		for (int i = 0; i < guard.length; i += 2) {
			Field f = IntegrityGuard.class.getDeclaredField((String) guard[i]);
			f.setAccessible(true);
			f.set(null, guard[i + 1]);
		}
	}

	/** First start: closes the welcome dialog and skips the deal animation with two taps. */
	void start() throws Exception {
		// commit writes the setting synchronously, so the launch right after it already deals
		// random shuffles.
		app.getSharedPreferences("prefs", 0).edit().putBoolean("WinnableGames", false).commit();
		controller = Start.launch();
		dialog(R.string.Welcome_to).findViewById(R.id.tvYes).performClick();
		skipDeal();
	}

	static void skipDeal() {
		// Two taps in the board's middle skip the deal animation, and each tap waits 400 ms.
		tapAt(240, 200);
		tapAt(240, 200);
	}

	static Dialog dialog(int title) {
		// Returns the first dialog shown so far that is still showing and whose tvTitle equals the
		// given string resource, or null when none matches; tests use the null to prove that a
		// question was not asked.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.findViewById(R.id.tvTitle);
			if (d.isShowing() && t != null && t.getText().toString().equals(RuntimeEnvironment.getApplication().getString(title))) return d;
		}
		return null;
	}

	static void menu(int item) {
		// Opens the menu and clicks the item at once with no idle, so the item's effect can be
		// checked right after.
		Front.instance.menuIcon.performClick();
		Front.instance.findViewById(item).performClick();
	}

	static void key(int repeat) {
		// Repeat count 0 is a fresh press; a nonzero count is what a held key sends, which
		// undoRedoByIconsMenuAndBackKey uses to undo everything.
		Front.instance.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, repeat));
	}

	/** A touch at board point (x of 480, y of 320), mapped to the screen as Deck maps it back. */
	static void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// x is scaled to rawSizeAv and centred across the screen width, and y to the full height.
		// With rawSizeAv 960 and screenWidth 1200, board x 240 maps to 240 * 2 + 120 = 600, the
		// screen's middle.
		MotionEvent e = MotionEvent.obtain(t, t, action, x * Common.rawSizeAv / 480f + (Common.screenWidth - Common.rawSizeAv) / 2f, y * Common.screenHeight / 320f, 0);
		// The event goes to the GL view, whose touch handling maps it back to board points;
		// recycle returns the pooled event.
		Front.instance.glSurfaceView.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tapAt(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// The 400 ms idle lets any card move the tap started settle before the next step.
		Start.idle(Duration.ofMillis(400));
	}

	/** Board y of a pile's top card: 73 is the top row's edge, 2 + 5 per face-down card, then the fan. */
	static float yOf(int pile) throws Exception {
		GameState s = board();
		// Stock and waste sit at y 30. For tableau pile 3 with 2 hidden cards and 1 exposed card,
		// the top card is at 85 + 2 * 5 + 0 = 95; each further exposed card adds Deck's cardOffset
		// for that pile.
		return pile >= 8 ? 30 : 85 + s.hidden[pile] * 5 + Math.max(0, s.exposed[pile] - 1) * Deck.instance.cardOffset(pile);
	}

	static void tap(int pile) throws Exception {
		tapAt(PILE_X[pile], yOf(pile));
	}

	static void drag(int from, int to) throws Exception {
		touch(MotionEvent.ACTION_DOWN, PILE_X[from], yOf(from));
		// Pressing on the source pile's top card and releasing on the target's top card, with no
		// move events between, is read by the board as a drag.
		touch(MotionEvent.ACTION_UP, PILE_X[to], yOf(to));
		Start.idle(Duration.ofMillis(400));
	}

	/** Deals new games from the menu until the board has what a test needs. */
	static void newGameUntil(Callable<Boolean> wanted) throws Exception {
		// The condition is checked before each deal, so a fitting current deal costs nothing;
		// after 60 new deals the test fails with "no fitting deal".
		for (int i = 0; !wanted.call(); i++) {
			assertTrue("no fitting deal", i < 60);
			menu(R.id.miFrNewGame);
			skipDeal();
		}
	}

	// ---- the board

	static GameState board() throws Exception {
		// pileState is private, so it is read by reflection. The GameState returned is Deck's live
		// object, so edits to it change the game, and tests copy it before comparing it with a
		// later board.
		Field f = Deck.class.getDeclaredField("pileState");
		f.setAccessible(true);
		return (GameState) f.get(Deck.instance);
	}

	static Actor top(int pile) throws Exception {
		GameState s = board();
		// The top card sits at index hidden + exposed - 1 in the pile's cardGrid row, so the pile
		// must hold at least one card.
		return Deck.instance.getCard(s.cardGrid[pile][s.hidden[pile] + s.exposed[pile] - 1]);
	}

	static boolean fits(Actor card, Actor on) {
		// A card fits on another when its level is one lower and its isDoubled flag differs.
		return card.getLevel() == on.getLevel() - 1 && card.isDoubled() != on.isDoubled();
	}

	/** {from, to, a pile the top of from does not fit} for a tableau top that fits another top, or null. */
	static int[] tableauMove() throws Exception {
		// Tries every ordered pair of tableau tops; the third pile c is one the card does not fit,
		// so a test can try an illegal drag first and then the legal one.
		for (int a = 1; a <= 7; a++)
			for (int b = 1; b <= 7; b++)
				if (a != b && fits(top(a), top(b)))
					for (int c = 1; c <= 7; c++)
						if (c != a && !fits(top(a), top(c))) return new int[] { a, b, c };
		return null;
	}

	static int aceOnTop() throws Exception {
		// Returns the first tableau pile whose top card has level 0, or 0 when no pile has one.
		for (int p = 1; p <= 7; p++) if (top(p).getLevel() == 0) return p;
		return 0;
	}

	static int[] seats() {
		// Maps each card index from 0 to 51 to its seat, so comparing two calls compares the whole
		// deal's order.
		int[] seats = new int[52];
		for (int i = 0; i < 52; i++) seats[i] = Deck.instance.getCard(i).getSeat();
		return seats;
	}

	static void assertBoard(GameState expected) throws Exception {
		GameState s = board();
		assertArrayEquals(expected.hidden, s.hidden);
		assertArrayEquals(expected.exposed, s.exposed);
		// Only the occupied part of each row is compared, since cells beyond hidden + exposed may
		// keep older values.
		for (int p = 1; p < 14; p++)
			assertArrayEquals(Arrays.copyOf(expected.cardGrid[p], s.hidden[p] + s.exposed[p]), Arrays.copyOf(s.cardGrid[p], s.hidden[p] + s.exposed[p]));
	}

	static int hint() throws Exception {
		Field f = Deck.class.getDeclaredField("hintAnimator");
		f.setAccessible(true);
		// getDeck on the hint animator is -1 while no hint shows, which is how the tests read it.
		return ((com.aldebex.sol3d.effects.StarField) f.get(Deck.instance)).getDeck();
	}

	boolean buzzed() throws Exception {
		Field f = Common.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) f.get(app));
		// Reading the played record and then clearing it makes each call report only the buzzes
		// since the previous call.
		boolean played = pool.wasResourcePlayed(R.raw.bzzzt);
		pool.clearPlayed();
		return played;
	}

	/** Every card on its foundation but the king of suit 0, alone on pile 1. */
	static void nearlyWon() throws Exception {
		// Edits the live pileState: every pile is emptied and its cardGrid cells set to -1, then
		// each card is placed and sent there with beginMove so that its drawn position follows.
		GameState s = board();
		for (int p = 1; p < 14; p++) {
			s.hidden[p] = 0;
			s.exposed[p] = 0;
			Arrays.fill(s.cardGrid[p], -1);
		}
		for (int i = 0; i < 52; i++) {
			Actor c = Deck.instance.getCard(i);
			// The king (level 12) of mode 0 goes to pile 1 at index 0; every other card goes to
			// foundation 10 + mode at the index of its level, so each foundation holds levels from
			// 0 upwards.
			int pile = c.getMode() == 0 && c.getLevel() == 12 ? 1 : 10 + c.getMode();
			int index = pile == 1 ? 0 : c.getLevel();
			s.cardGrid[pile][index] = i;
			s.exposed[pile]++;
			c.beginMove(pile, index, index + 1, false);
		}
	}

	static int flying() {
		int n = 0;
		// Counts the cards whose animating flag is set, to show that a tap after the win sets more
		// of them moving.
		for (int i = 0; i < 52; i++) if (Deck.instance.getCard(i).animating) n++;
		return n;
	}

	static void framesUntil(Callable<Boolean> done) throws Exception {
		// Draws up to 300 frames, stopping early once done holds, then asserts it.
		for (int i = 0; i < 300 && !done.call(); i++) Start.frames(1);
		assertTrue(done.call());
	}

	// ---- play

	@Test
	public void startWelcomeDealAndRenderLoop() throws Exception {
		app.getSharedPreferences("prefs", 0).edit().putBoolean("WinnableGames", false).commit();
		Start.launch();
		// The stored preference is read into Common's winnableGames at launch.
		assertFalse(app.winnableGames);
		assertNull(Front.instance.splashDialog); // taken away by the first drawn frame
		Dialog welcome = dialog(R.string.Welcome_to);
		assertNotNull(welcome);
		Start.frames(10);
		assertEquals(1, Deck.instance.dealState); // the deal waits for the welcome dialog
		welcome.findViewById(R.id.tvYes).performClick();
		framesUntil(() -> Deck.instance.dealState == 0); // the render loop plays the deal
		GameState s = board();
		for (int p = 1; p <= 7; p++) {
			// Tableau pile p gets p - 1 face-down cards and one face-up card, 28 cards in all,
			// which leaves 24 in the stock.
			assertEquals(p - 1, s.hidden[p]);
			assertEquals(1, s.exposed[p]);
		}
		assertEquals(24, s.hidden[8]);
		assertFalse(Deck.instance.hasUndoHistory());
		Start.frames(120); // left idle, the loop slows to a frame per 100 ms
		long time = System.nanoTime();
		Start.frames(3);
		// Three frames taking at least 250 ms shows the slowed rate of about 100 ms a frame.
		assertTrue(System.nanoTime() - time >= 250_000_000L);
	}

	@Test
	public void newGameFromMenuAndDialogDrawOneOrThree() throws Exception {
		start();
		int[] first = seats();
		// The stock tap creates undo history, which the new deal must clear as well as change the
		// seats.
		tap(8);
		menu(R.id.miFrNewGame);
		assertEquals(1, Deck.instance.dealState);
		assertFalse(Deck.instance.hasUndoHistory());
		assertFalse(Arrays.equals(first, seats()));
		app.drawThreeCards = false;
		menu(R.id.miFrNewGame);
		skipDeal();
		tap(8);
		// With draw three off, one stock tap moves a single card: the stock goes from 24 to 23 and
		// the waste holds 1.
		assertEquals(1, board().exposed[9]);
		assertEquals(23, board().hidden[8]);
		app.winnableGames = true;
		menu(R.id.miFrNewGame);
		assertEquals(0, Deck.instance.dealState); // asked first
		dialog(R.string.front_menu_Solution).findViewById(R.id.tvNeutral).performClick(); // No
		assertEquals(1, Deck.instance.dealState);
		skipDeal();
		menu(R.id.miFrNewGame);
		dialog(R.string.front_menu_Solution).findViewById(R.id.tvNo).performClick(); // Skip
		assertEquals(1, Deck.instance.dealState);
		// Skip deals and stores skipWinnableQuestion, so the next New Game deals without asking.
		assertTrue(app.skipWinnableQuestion);
		skipDeal();
		menu(R.id.miFrNewGame);
		assertNull(dialog(R.string.front_menu_Solution));
		assertEquals(1, Deck.instance.dealState);
	}

	@Test
	public void playByTouchIllegalMoveBuzzes() throws Exception {
		start();
		newGameUntil(() -> tableauMove() != null);
		tap(8); // draw three
		// Draw three moves three of the stock's 24 cards to the waste.
		assertEquals(21, board().hidden[8]);
		assertEquals(3, board().exposed[9]);
		int[] m = tableauMove();
		GameState before = board().copy();
		int score = app.getScore();
		assertFalse(buzzed());
		// Dragging to pile c, which the card does not fit, must buzz and leave the board as it
		// was.
		drag(m[0], m[2]);
		assertTrue(buzzed());
		assertBoard(before);
		Actor card = top(m[0]);
		drag(m[0], m[1]);
		assertSame(card, top(m[1]));
		assertEquals(before.exposed[m[1]] + 1, board().exposed[m[1]]);
		// The score rises by 5 only when the move uncovers a face-down card on the source pile.
		assertEquals(score + (before.hidden[m[0]] > 0 ? 5 : 0), app.getScore()); // a card turned up
		assertTrue(Deck.instance.hasUndoHistory());
	}

	@Test
	public void autoMoveSendsAnAceHome() throws Exception {
		start();
		newGameUntil(() -> aceOnTop() != 0);
		Actor ace = top(aceOnTop());
		tap(8); // any play lets auto-play run
		// After any play the ace travels on its own to a foundation, stage 10 or above, and the
		// wait ends once it stops moving.
		framesUntil(() -> ace.getStage() >= 10 && !ace.isMoving());
		assertEquals(1, board().exposed[ace.getStage()]);
	}

	@Test
	public void undoRedoByIconsMenuAndBackKey() throws Exception {
		start();
		// A source pile above 1 has face-down cards, so the move turns one up and the score goes
		// above zero.
		newGameUntil(() -> tableauMove() != null && tableauMove()[0] > 1);
		GameState dealt = board().copy();
		int[] m = tableauMove();
		drag(m[0], m[1]); // a card turns up: +5
		assertTrue(app.getScore() > 0);
		tap(8);
		tap(8);
		Front front = Front.instance;
		front.undoIcon.performClick();
		// Each stock tap put three cards on the waste, so one undo leaves 3 and a redo brings back
		// 6.
		assertEquals(3, board().exposed[9]);
		front.redoIcon.performClick();
		assertEquals(6, board().exposed[9]);
		menu(R.id.miFrCurrentGame);
		assertEquals(View.VISIBLE, front.subMenuLayout.getVisibility());
		front.findViewById(R.id.miFrUndoSubMenu).performClick();
		assertEquals(3, board().exposed[9]);
		front.findViewById(R.id.miFrRedoSubMenu).performClick();
		assertEquals(6, board().exposed[9]);
		// One back press undoes a stock draw, down to 3; the undo icon then takes the waste to 0.
		key(0);
		front.undoIcon.performClick();
		assertEquals(0, board().exposed[9]);
		menu(R.id.miFrCurrentGame);
		front.findViewById(R.id.miFrRedoAllSubMenu).performClick(); // one move per tick
		framesUntil(() -> board().exposed[9] == 6);
		// A press, 800 ms of holding, then a repeat event reads as a held key, which undoes
		// everything back to the deal, with its score and an empty history.
		key(0); // held: everything undone
		Start.idle(Duration.ofMillis(800));
		key(1);
		assertBoard(dealt);
		assertEquals(0, app.getScore()); // the deal's score
		assertFalse(Deck.instance.hasUndoHistory());
	}

	@Test
	public void hintIconAndNudge() throws Exception {
		start();
		Front.instance.hintIcon.performClick();
		assertNotEquals(-1, hint());
		// With the nudge set to one second, a hint comes back on its own after a play clears it.
		app.hintAfterSeconds = 1;
		tap(8); // a play takes the hint away
		assertEquals(-1, hint());
		framesUntil(() -> hint() != -1);
	}

	@Test
	public void winShowsButtonsReplayAndNewGame() throws Exception {
		start();
		GameState dealt = board().copy();
		int[] seats = seats();
		Front front = Front.instance;
		for (int round = 0; round < 2; round++) {
			// Each round rebuilds, on the live state, a board that is one move from the win.
			nearlyWon();
			tap(1); // a single tap sends the king home
			framesUntil(() -> Deck.instance.gameWon);
			assertEquals(View.VISIBLE, front.floatNewGame.getVisibility());
			assertEquals(View.VISIBLE, front.floatReplay.getVisibility());
			if (round == 0) {
				// These counts are checked after the first win only: one draw-three normal win and
				// a current streak of 1.
				assertEquals(1, Scores.stats.n3Wins);
				assertEquals(1, Scores.getCurrentStreak());
				int flying = flying();
				tapAt(240, 160); // cards fly
				assertTrue(flying() > flying);
				int[] burst = { 0, 0 }; // the first burst's texture, and whether it was freed
				// The proxy passes every call on to Start.gl. It records the first texture
				// generated while an Explosion frame is on the stack and marks when that same
				// texture is deleted, which shows the burst frees what it made.
				GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
					Object r = m.invoke(Start.gl, a);
					if (m.getName().equals("glGenTextures") && burst[0] == 0 && Arrays.stream(new Throwable().getStackTrace())
							.anyMatch(f -> f.getClassName().equals(Explosion.class.getName()))) burst[0] = ((int[]) a[1])[0];
					if (m.getName().equals("glDeleteTextures") && burst[0] != 0 && ((int[]) a[1])[0] == burst[0]) burst[1] = 1;
					return r;
				});
				// Frames are drawn by hand through the proxy, 30 ms apart, for up to 500 frames or
				// until the texture is freed.
				for (int i = 0; i < 500 && burst[1] == 0; i++) {
					Front.instance.renderer.onDrawFrame(gl);
					Start.idle(Duration.ofMillis(30));
				}
				assertEquals(1, burst[1]);
				assertTrue(app.getScore() > 0);
				// Replay restores the dealt board, the same card order and the deal's score of 0.
				front.floatReplay.performClick();
				assertBoard(dealt);
				assertEquals(0, app.getScore());
				assertArrayEquals(seats, seats());
			} else {
				// In the second round New Game starts a fresh deal instead.
				front.floatNewGame.performClick();
				assertEquals(1, Deck.instance.dealState);
			}
			// After either choice the won state is cleared and the buttons leave the screen.
			assertFalse(Deck.instance.gameWon);
			assertEquals(View.GONE, front.floatNewGame.getVisibility());
		}
	}

	@Test
	public void saveAndRestoreWithUndoAndResume() throws Exception {
		start();
		AtomicInteger draws = new AtomicInteger();
		// Counts glClear calls, one per frame that draws, while passing every call on to Start.gl.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if (m.getName().equals("glClear")) draws.incrementAndGet();
			return m.invoke(Start.gl, a);
		});
		controller.pause().stop(); // Home
		// While the app is stopped the renderer draws nothing, so three frames add no clears.
		for (int i = 0; i < 3; i++) Front.instance.renderer.onDrawFrame(gl);
		assertEquals(0, draws.get());
		Front.instance.needsReload = true; // as a face chosen meanwhile sets it
		controller.restart().resume(); // and back
		// Resuming reloads and clears needsReload; after that, one hand-drawn frame clears once.
		assertFalse(Front.instance.needsReload);
		Start.frames(3);
		Front.instance.renderer.onDrawFrame(gl);
		assertEquals(1, draws.get());
		tap(8);
		GameState afterOne = board().copy();
		tap(8);
		GameState saved = board().copy();
		int[] seats = seats();
		Front old = Front.instance;
		controller.pause().stop();
		// freshProcess drops Deck and the statics, so the next launch must rebuild the game from
		// what was saved at stop.
		freshProcess();
		Start.launch(); // the next start, on the same data
		assertNotSame(old, Front.instance);
		// A later start shows no welcome dialog, and the saved board, the card order and the undo
		// history all come back.
		assertNull(dialog(R.string.Welcome_to));
		assertBoard(saved);
		assertArrayEquals(seats, seats());
		Front.instance.undoIcon.performClick();
		assertBoard(afterOne);
	}

	// ---- a rule the stock rests on

	@Test
	public void stockTurnsOverExceptInVegasDrawOne() throws Exception {
		start();
		app.drawThreeCards = false;
		for (int vegas = 1; vegas >= 0; vegas--) {
			// scoringChanged makes the next touch deal anew, and skipDeal's taps supply that
			// touch.
			app.scoringMode = vegas == 1 ? 2 : 1; // as Options sets it: the next touch deals anew
			app.scoringChanged = true;
			skipDeal();
			assertFalse(Deck.instance.hasUndoHistory());
			// 25 taps on a 24-card draw-one stock. In Vegas the stock is not turned over, so the
			// 25th tap buzzes and all 24 cards stay on the waste. In standard scoring that tap
			// turns the waste back, leaving 24 hidden cards in the stock and an empty waste.
			for (int i = 0; i < 25; i++) tap(8);
			assertEquals(vegas == 1, buzzed());
			assertEquals(vegas == 1 ? 24 : 0, board().exposed[9]);
			assertEquals(vegas == 1 ? 0 : 24, board().hidden[8]);
		}
	}
}
