/*
 * Checks Front's Play Games sign-in, its leaderboard and achievement screens, and its banner and
 * interstitial ads, using FrontMenuTest's launch and click helpers. freshAccount empties the
 * static maps in the Leaderboards and Achievements classes before each test, so no earlier
 * submission or unlock remains. finishBoard ends a game by sending every card to its foundation.
 * resumeWithPlayGames flips the Play Games setting between a pause and a resume, which is where
 * Front applies it. The ads test swaps in a CountingInterstitial and moves the clock with
 * Start.idle through the banner and interstitial timers.
 */
package com.aldebex.sol3d;

import static com.aldebex.sol3d.FrontMenuTest.click;
import static com.aldebex.sol3d.FrontMenuTest.launchAndCloseWelcome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.aldebex.sol3d.actor.Deck;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Play Games and ads, both through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesAdsTest {

	/** A fresh Play Games account: nothing submitted or unlocked yet. */
	@Before
	public void freshAccount() throws Exception {
		for (Class<?> type : new Class<?>[] { Leaderboards.class, Achievements.class }) {
			for (Field field : type.getDeclaredFields()) {
				// Only statics typed as Map are cleared, so other fields of the two classes stay
				// as they are.
				if (java.util.Map.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					((java.util.Map<?, ?>) field.get(null)).clear();
				}
			}
		}
	}

	/** Made-up end of a game: once the deal is laid out, every card goes onto its foundation. */
	static void finishBoard() throws Exception {
		FrontMenuTest.dealOut();
		// cards is private, and its elements are handled only through reflection here, so getSeat
		// and beginMove are looked up on each card's class.
		Field field = Deck.class.getDeclaredField("cards");
		field.setAccessible(true);
		for (Object card : (Object[]) field.get(Deck.instance)) {
			Method getter = card.getClass().getMethod("getSeat");
			// Seat s goes to foundation 10 + s / 13 at level s % 13; seat 27, for example, lands
			// on pile 12 at level 1.
			int seat = (Integer) getter.invoke(card), level = seat % 13;
			card.getClass().getMethod("beginMove", int.class, int.class, int.class, boolean.class).invoke(card, 10 + seat / 13, level, level, false);
		}
		// Five frames let the moves finish and the game detect the win.
		Start.frames(5);
	}

	static void resumeWithPlayGames(ActivityController<Front> controller, boolean on) {
		controller.pause();
		// The setting is changed while Front is paused, so the resume that follows reads it and
		// signs in or out.
		Common.instance.useGooglePlayStore = on; // as the Play Games box in the settings sets it
		controller.resume();
		Start.idle(Duration.ofMillis(100));
	}

	@Test
	public void playGamesSignsInShowsScreensAndRecordsAchievementsAndScores() throws Exception {
		ActivityController<Front> controller = launchAndCloseWelcome();
		Front front = controller.get();
		// Play Games is on at first launch, so Front is signed in and the leaderboard entry shows.
		assertTrue(front.isSignedIn());
		assertEquals(View.VISIBLE, front.findViewById(R.id.miFrGPS_LB).getVisibility());

		// Play Games off: signed out and its menu entries hidden; back on: signed in again.
		resumeWithPlayGames(controller, false);
		assertFalse(front.isSignedIn());
		assertEquals(View.GONE, front.findViewById(R.id.miFrGPSAch).getVisibility());
		resumeWithPlayGames(controller, true);
		assertTrue(front.isSignedIn());
		assertEquals(View.VISIBLE, front.findViewById(R.id.miFrGPSAch).getVisibility());
		assertEquals(View.GONE, front.floatNewGame.getVisibility());

		front.menuIcon.performClick();
		click(front, R.id.miFrGPS_LB);
		// Both screens open for a result, and the leaderboard intent carries the app's leaderboard
		// id.
		Intent intent = shadowOf(front).getNextStartedActivityForResult().intent;
		assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARD, intent.getAction());
		assertEquals(Common.instance.getLeaderboardId(), intent.getStringExtra("leaderboardId"));
		front.menuIcon.performClick();
		click(front, R.id.miFrGPSAch);
		assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, shadowOf(front).getNextStartedActivityForResult().intent.getAction());

		// A win inside a minute submits the score and unlocks both fast-win achievements,
		// then shows the achievements screen.
		finishBoard();
		// Finishing right after launch makes the win come well inside a minute.
		assertTrue(Deck.instance.gameWon);
		assertEquals(View.VISIBLE, front.floatNewGame.getVisibility());
		assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, shadowOf(front).getNextStartedActivityForResult().intent.getAction());
		// The submitted score is read back through the Games API and must equal the game's score.
		LeaderboardScore best = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(front.getApiClient(), Common.instance.getLeaderboardId(), 2, 0).await().getScore();
		assertNotNull(best);
		assertEquals(Common.instance.getScore(), best.getRawScore());

		// The unlocked achievements come back through the app's own load at the next sign-in.
		Common.instance.ach1Min = Common.instance.ach2Mins = Common.instance.ach10Wins = false;
		resumeWithPlayGames(controller, false);
		resumeWithPlayGames(controller, true);
		assertTrue(Common.instance.ach1Min);
		assertTrue(Common.instance.ach2Mins);
		assertFalse(Common.instance.ach10Wins);
	}

	/** Counts the interstitials shown. */
	static class CountingInterstitial extends InterstitialAd {
		/**
		 * Counts show calls; the override counts and displays nothing.
		 */
		int shown;

		CountingInterstitial(Front front) {
			super(front);
		}

		@Override
		public void show() {
			shown++;
		}
	}

	static void newGame(Front front) {
		front.menuIcon.performClick();
		click(front, R.id.miFrNewGame);
	}

	@Test
	public void bannerAndInterstitialFollowTheAdSettingAndTimers() throws Exception {
		// Ad setting 0 is stored before launch, which gives a banner and no interstitial.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putInt("adSetting", 0).commit();
		Start.idle(Duration.ofSeconds(40)); // the device has been up a while
		ActivityController<Front> controller = launchAndCloseWelcome();
		Front front = controller.get();
		assertEquals(View.VISIBLE, front.frontLayout.getVisibility());
		// The banner does not exist 5 s after launch but sits in frontLayout by 7 s.
		Start.idle(Duration.ofSeconds(5));
		assertNull(front.bannerAd);
		Start.idle(Duration.ofSeconds(2));
		assertSame(front.frontLayout, front.bannerAd.getParent());

		// Opening the banner hides it for 30 seconds.
		front.bannerAd.performClick();
		// Clicking the banner hides its layout, which shows again 30 s later.
		Start.idle(Duration.ofSeconds(2));
		assertEquals(View.GONE, front.frontLayout.getVisibility());
		Start.idle(Duration.ofSeconds(30));
		assertEquals(View.VISIBLE, front.frontLayout.getVisibility());

		// Ad setting 1: no banner, an interstitial between games.
		CountingInterstitial interstitial = new CountingInterstitial(front);
		// The counter replaces Front's interstitial before the resume, so every later show is
		// counted.
		front.interstitialAd = interstitial;
		controller.pause();
		Common.instance.adSetting = 1;
		// Resuming with setting 1 hides the banner's layout.
		controller.resume();
		assertEquals(View.GONE, front.frontLayout.getVisibility());

		// Past the two minutes from the start: none until three games are played, then none
		// within two minutes of the last one.
		Start.idle(Duration.ofMinutes(2));
		front.menuIcon.performClick();
		click(front, R.id.miFrNewGame);
		// The first New Game asks the winnable question; answering Skip stores the choice, so
		// newGame afterwards meets no dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvNo).performClick(); // Skip: no more asking
		newGame(front);
		assertEquals(2, Scores.totalPlayed());
		// With two games played there is still no interstitial.
		assertEquals(0, interstitial.shown);
		newGame(front);
		// The third game played brings the first interstitial.
		assertEquals(1, interstitial.shown);
		newGame(front);
		// A fourth game within two minutes of that show gets none.
		assertEquals(1, interstitial.shown);
		Start.idle(Duration.ofMinutes(2));
		newGame(front);
		// After two more minutes the next game shows one again.
		assertEquals(2, interstitial.shown);
	}
}
