/*
 * Holds the app-wide game state and helpers for a solitaire game in one Common object, which later
 * code reaches through the static instance its constructor sets. Screens read and change the
 * settings, score, achievement flags and sound pool held here directly. loadSettings fills these
 * fields from the "prefs" SharedPreferences file and repairs bad combinations. saveSettings writes
 * them back only when settingsDirty is set and neither Deck nor another save is busy, and the
 * shared syncing flag keeps loads, saves and game flushes from overlapping. Toasts, dialogs and
 * activity starts are posted to currentActivity's UI thread as small task objects, and the widget
 * setup helpers scale text by SDK level and language. Score changes go through addScore into
 * Scores and an achievement updater, and the Play Games paths submit leaderboard scores and cloud
 * saves only after the sign-in, store and integrity checks pass.
 */
package com.aldebex.sol3d;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.aldebex.guard.IntegrityGuard;
import com.aldebex.sol3d.actor.CardImages;
import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.log.AnalyticsTracker;
import com.aldebex.sol3d.log.GpsHelper;
import com.aldebex.sol3d.log.Logger;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

/**
 * Extends Application so one object lives for the whole process and its fields outlive any single
 * screen.
 */
public class Common extends Application
{
	/**
	 * Set by the constructor so static helpers such as getLanguage, isTablet and getUniqueId can
	 * reach resources and preferences without a Context argument; they throw if called while it is
	 * still null.
	 */
	public static Common instance;
	public static boolean proVersion = false; // Tablet & Pro versions ...
	public static boolean privacyPolicyAccepted = false;	
	public static boolean globalFlag;
	public static int globalCount;
	public static long multiPlayerStartTime = 0;
	public static boolean globalSwitch = false;
	public static boolean forceTablet = false;

	/**
	 * Stream id returned by the most recent SoundPool.play; stopSound stops only this stream, so
	 * an earlier sound that is still playing keeps going.
	 */
	private int soundStreamId = 0;

	/**
	 * Accumulated play time in milliseconds; saveSettings adds the uptime elapsed since startTime
	 * before writing it, and showRateDialog and saveScoreToGooglePlay read it.
	 */
	public long absoluteTime = 0; // saved in prefs
	/**
	 * SystemClock.uptimeMillis at the start of the current timing window; zero means there is no
	 * window, and saveSettings then leaves absoluteTime unchanged.
	 */
	public long startTime = 0;
	private boolean rateDialogShown = false;

	public boolean drawThreeCards = true;
	public int scoringMode = 1;	// 1 = normal scoring, 2 = Vegas scoring
	/**
	 * Package-private, so outside code changes it through addScore or setScore, which set
	 * settingsDirty and feed Scores and the achievement updater.
	 */
	int score = 0;
	
	public boolean timerRunning = false;
	public boolean timerInvalid = false;
	public long timePlayedSoFar = 0;
	
	public int frontAlpha = 8;
	public boolean frameScore = false;
	public boolean reservedFlag = false;
	
	public int vegas1Score = 0;
	public int vegas3Score = 0;
	
	public boolean soundEnabled = true;
	public int volume = 75;
	public boolean playDeal = true;
	public boolean playTurnCard = true;
	public boolean playWin = true;
	public boolean playShuffle = true;
	public boolean playBzzzt = true;
	public boolean playBase = true;
	public boolean playFlipCard = true;
	public boolean autoPlay = true;
	public boolean singleClick = true;
	public boolean showWinningAnim = true;
	public int difficulty = 1;
	public int adSetting = 1;
	public int adCompChoice = 0;
	
	/**
	 * Boxed Boolean; loadSettings sets it true when the "upgradeMessageShown" preference is
	 * missing or empty, which is the state before any save has written a version there.
	 */
	public Boolean upgradeMessageShown = false;
	
	public Random random;
	
	private SoundPool soundPool = null;
	/**
	 * Maps the sound indices 1 to 7 used by playSound to the ids that SoundPool.load returned.
	 */
	private SparseIntArray soundIds = null;
	
	public int backgroundColor = 0xFF005A00; // dark green
	public int backgroundBrightness = 90;
	public int backgroundTexture = 6;
	
	/**
	 * The activity that toasts, dialogs, browser and mail intents and the widget helpers work
	 * through; the setup helpers, hideView and openActivity use it without a null check, so they
	 * need a current activity.
	 */
	static public Activity currentActivity = null;

	int currentDeck = 14;
	int currentFace = 1;
	String currentDownloadDeck = "";

	public int animationSpeed = 3;
	public boolean motionBlur = true;
	public boolean highlightSelected = true;
	public boolean straightenCards = true;
	public boolean drawShadows = true;
	public boolean deckOnRight = false;
	public String customImage = "";
	public boolean customImageRotate = false;

	public boolean sortBases = true;
	/**
	 * Must be a permutation of 0..3, read from the keys baseOrder0 to baseOrder3; loadSettings
	 * resets it to 0,1,2,3 when any entry is out of range or repeated.
	 */
	public int[] baseOrder = new int[4];
	
	public boolean winnableGames = true;
	public boolean showHint = true;
	public int hintAfterSeconds = 10;
	public boolean skipWinnableQuestion = false;
	public boolean newGameLongClickRight = true;
	public boolean resetGameLongClickLeft = true;
	
	// Achievements
	
	public boolean ach10Wins = false;
	public boolean ach20Wins = false;
	public boolean ach50Wins = false;
	public boolean ach100Wins = false;
	public boolean ach2Mins = false;
	public boolean ach1Min = false;
	public boolean ach710Points = false;
	public boolean ach730Points = false;
	public boolean ach745Points = false;
	public boolean ach1000Bucks = false;
	public boolean ach2000Bucks = false;
	public boolean ach5000Bucks = false;
	public boolean ach10000Bucks = false;
	public boolean ach20000Bucks = false;
	public boolean ach50000Bucks = false;
	public boolean ach100000Bucks = false;
	public boolean ach200000Bucks = false;
	public boolean ach500000Bucks = false;
	public boolean ach1000000Bucks = false;
		
	public static float baseScale = 4.6f;
	/**
	 * Read as pixel sizes by scaleForScreen and getScaledSize.
	 */
	public static int screenWidth, screenHeight;
	public static int screenSize;
	/**
	 * Cached by scaleForScreen; zero means no factor has been computed yet.
	 */
	private static float scaleFactor = 0f;
	/**
	 * Set while saveSettings or flushGameState run; loadSettings and loadSavedGame return early
	 * while it is true, and neither writer starts while the other holds it.
	 */
	public boolean syncing = false;

	/**
	 * Set by any change that must be persisted; saveSettings does nothing until it is true and
	 * clears it only after the editor has been applied.
	 */
	public boolean settingsDirty = false;
	/**
	 * flushGameState calls Deck.postSaveGame only while this is true.
	 */
	public boolean pendingSync = false;
	
	public boolean useGooglePlayStore = true;
	public boolean showMenuButton = true;
	public boolean showSoundButton = true;
	public boolean showHintButton = true;
	public boolean showUndoButton = true;
	public boolean showRedoButton = true;
	public int frontButtonsSize = 5;

	/**
	 * Written to and compared with the "vibrateSequence" preference; loadSettings sets
	 * vibrateUnlocked when the stored string equals it.
	 */
	private final String defaultCode = "404";
	public boolean vibrateUnlocked = false;

	public boolean showExplodeMessage = true;
	public String lastCustomAdUrl = "";
	private Tracker tracker = null;

	public String versionName;
	/**
	 * Written back under the "upgradeMessageShown" key; it holds the stored value or, when none
	 * exists, the installed versionName.
	 */
	public String upgradeMessage;
	public static float screenHeightDp;
	public static float screenWidthDp;
	/**
	 * Play-area width in px; touches and cards are mapped onto a 480-wide board through it.
	 */
	public static int rawSizeAv;
	/**
	 * Child screens open in reverse landscape when set, else in sensor landscape.
	 */
	public static boolean reverseLandscape = false;
	public static boolean multiPlayerMode = false;
	public static int multiPlayerScore = 0;
	public static final int FilesInDeckDownload = 56;	// manifest.txt and the 55 files it lists
	public boolean scoringChanged = false;
	public boolean swallowKey = false;
	public boolean vegasCumulative = false;
	public int vegasCumulativeScore = 0;
	public int vegasStartScore = 0;
	String uninstallDeckName;
	/**
	 * Cached install id; null until getUniqueId first reads or creates it.
	 */
	static private String uniqueId = null;

	/**
	 * Lazily builds one Tracker from the app_tracker XML config; synchronized so concurrent first
	 * calls cannot create two trackers.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.app_tracker);
		}
		return tracker;
	}
	
	/**
	 * The platform creates the Application before any activity, so assigning instance here makes
	 * it available to every later screen.
	 */
	public Common()
	{
		super();
		instance = this;
		random = new Random();
	}

	/**
	 * Builds the pool once; later calls do nothing while soundPool is non-null. Seven sounds are
	 * loaded under indices that match the per-sound switches in playSound. Any failure is only
	 * logged, and if the pool was never created, playSound returns early.
	 */
	public void loadSounds()
	{
    	try
    	{
        	if (soundPool == null)
        	{
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	    		{
	    			// Four simultaneous streams on both paths; the Builder form replaces the
	    			// deprecated constructor from Lollipop on.
	    			soundPool = new SoundPool.Builder().setMaxStreams(4).build();
	    		}
	    		else
	    		{
	          		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	    		}
	        	soundIds = new SparseIntArray();        	
	        	
				loadSound(1, R.raw.deal);
				loadSound(2, R.raw.turncard);
				loadSound(3, R.raw.win);
				loadSound(4, R.raw.shuffle);
				loadSound(5, R.raw.bzzzt);
				loadSound(6, R.raw.base);
				loadSound(7, R.raw.flip);
        	}
    	}
		catch (Exception ex)
		{ Logger.error("Common", "LoadSounds()", ex); }
		catch (Error ex)
		{ Logger.error("Common", "LoadSounds()", ex); }
    }
	
	/**
	 * Returns false without touching the deck while a save is running; otherwise returns whatever
	 * Deck.loadGame reports.
	 */
	public boolean loadSavedGame()
	{
		if (this.syncing)
		{
			return false;
		}
		
		return Deck.instance.loadGame();
	}
	
	/**
	 * Runs only when a sync is pending, the deck is idle and no other sync is active. pendingSync
	 * is cleared only if postSaveGame returns normally; an exception propagates and leaves it set.
	 */
	public void flushGameState()
	{
		if (pendingSync == false)
		{
			return;
		}
		
		if (Deck.instance.isUpdating())
		{
			return;
		}
		
		if (this.syncing)
		{
			return;
		}
		
		// Set before postSaveGame so a saveSettings or loadSettings reached during it returns
		// early.
		this.syncing = true;
		
		try
		{
			Deck.instance.postSaveGame();
		}
		finally
		{
			// Cleared in finally so an exception from postSaveGame cannot leave every later save,
			// load and flush blocked.
			this.syncing = false;
		}
		
		pendingSync = false;
	}
	
	/**
	 * Reads each setting with the current field value as the default, so a missing key keeps the
	 * initialised value, and returns at once while a save runs. After reading, it repairs
	 * combinations: a face other than 3 clears the download name, a bad base order is reset, a
	 * missing downloaded deck reverts to face 0, and the store flag is cleared where the store is
	 * not allowed. The face, download and store repairs set settingsDirty so the next saveSettings
	 * persists them.
	 */
	public void loadSettings()
	{
		if (syncing)
		{
			return;
		}

		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);

		this.absoluteTime = prefs.getLong("absoluteTime", this.absoluteTime);
		this.rateDialogShown = prefs.getBoolean("rateDialogShown", this.rateDialogShown);
		this.drawThreeCards = prefs.getBoolean("drawThreeCards", this.drawThreeCards);
		// The key differs from the field name; saveSettings reads the same "keepScore" key to
		// detect a mode change.
		this.scoringMode = prefs.getInt("keepScore", this.scoringMode);
		this.score = prefs.getInt("Score", this.score);

		this.vegas1Score = prefs.getInt("Vegas1Score", this.vegas1Score);
		this.vegas3Score = prefs.getInt("Vegas3Score", this.vegas3Score);
		this.winnableGames = prefs.getBoolean("WinnableGames", this.winnableGames);
		
		this.skipWinnableQuestion = prefs.getBoolean("SkipWinnableQuestion", this.skipWinnableQuestion);
		this.showHint = prefs.getBoolean("ShowHint", this.showHint);
		this.hintAfterSeconds = prefs.getInt("HintAfterSeconds", this.hintAfterSeconds);
		this.newGameLongClickRight = prefs.getBoolean("NewGameLongClickRight", this.newGameLongClickRight);
		this.resetGameLongClickLeft = prefs.getBoolean("ResetGameLongClickLeft", this.resetGameLongClickLeft);
		
		this.timerRunning = prefs.getBoolean("timer", this.timerRunning);
		this.timerInvalid = prefs.getBoolean("timerInvalid", this.timerInvalid);
		this.timePlayedSoFar = prefs.getLong("timePlayedSoFar", this.timePlayedSoFar);
		// When the key was never saved, frameScore defaults to whether the device counts as a
		// tablet rather than to the field value.
		this.frameScore = prefs.getBoolean("frameScore", isTablet());
		this.frontAlpha = prefs.getInt("frontAlpha", this.frontAlpha);

		this.soundEnabled = prefs.getBoolean("sound", this.soundEnabled);
		this.volume = prefs.getInt("volume", this.volume);
		this.playDeal = prefs.getBoolean("playDeal", this.playDeal);
		this.playTurnCard = prefs.getBoolean("playTurnCard", this.playTurnCard);
		this.playWin = prefs.getBoolean("playWin", this.playWin);
		this.playShuffle = prefs.getBoolean("playShuffle", this.playShuffle);
		this.playBzzzt = prefs.getBoolean("playBzzzt", this.playBzzzt);
		this.playBase = prefs.getBoolean("playBase", this.playBase);
		this.playFlipCard = prefs.getBoolean("playFlipCard", this.playFlipCard);
		this.autoPlay = prefs.getBoolean("autoPlay", this.autoPlay);
		this.singleClick = prefs.getBoolean("singleClick", this.singleClick);
		this.showWinningAnim = prefs.getBoolean("showWinningAnim", this.showWinningAnim);
		this.difficulty = prefs.getInt("difficulty", this.difficulty);
		
		this.backgroundColor = prefs.getInt("backgroundColor", this.backgroundColor);
		this.backgroundBrightness = prefs.getInt("backgroundBrightness", this.backgroundBrightness);
		this.backgroundTexture = prefs.getInt("backgroundTexture", this.backgroundTexture);
		
		this.currentDeck = prefs.getInt("currentDeck", this.currentDeck);
		this.currentFace = prefs.getInt("currentFace", this.currentFace);
		this.currentDownloadDeck = prefs.getString("currentDownloadDeck", this.currentDownloadDeck);
		// Any face other than 3 drops the stored download name and swaps back 18 for 14, so deck
		// 18 is only kept together with face 3; settingsDirty is set on each such load even when
		// the name was already empty.
		if ((this.currentFace == 3) == false) { this.currentDownloadDeck = "";
			Logger.info("Common", "Clear DownloadDeck string");
			if (currentDeck == 18) { currentDeck = 14; } settingsDirty = true; }

		this.animationSpeed = prefs.getInt("animationSpeed", this.animationSpeed);
		this.motionBlur = prefs.getBoolean("motionBlur", this.motionBlur);
		this.highlightSelected = prefs.getBoolean("highlightSelected", this.highlightSelected);
		this.straightenCards = prefs.getBoolean("straightenCards", this.straightenCards);
		this.drawShadows = prefs.getBoolean("drawShadows", this.drawShadows);
		this.deckOnRight = prefs.getBoolean("deckOnRight", this.deckOnRight);
		this.customImage = prefs.getString("customImage", this.customImage);
		this.customImageRotate = prefs.getBoolean("customImageRotate", this.customImageRotate);
		
		this.sortBases = prefs.getBoolean("sortBases", this.sortBases);
		// Missing keys default to the index itself, so a fresh install gets 0,1,2,3.
		for (int f=0; f<4; ++f) { this.baseOrder[f] = prefs.getInt("baseOrder" + f, f); }
		
		// Make sure we have valid values ..
		boolean haveDupes = false;
		// Example: a stored 0,2,2,3 is all in range but has a duplicate, and 0,1,5,3 has an
		// out-of-range entry; both are reset to 0,1,2,3.
		boolean haveInvalid = false;
		for (int v=0; v<4; v++)
		{
			if ((this.baseOrder[v] >= 0) == false ||
				(this.baseOrder[v] < 4) == false)
			{
				haveInvalid = true;
			}
		}
		
		if (this.baseOrder[0] == this.baseOrder[1]) { haveDupes = true; }
		if (this.baseOrder[0] == this.baseOrder[2]) { haveDupes = true; }
		if (this.baseOrder[0] == this.baseOrder[3]) { haveDupes = true; }
		if (this.baseOrder[1] == this.baseOrder[2]) { haveDupes = true; }
		if (this.baseOrder[1] == this.baseOrder[3]) { haveDupes = true; }
		if (this.baseOrder[2] == this.baseOrder[3]) { haveDupes = true; }
		
		if (haveInvalid == true || haveDupes == true) { for (int v=0; v<4; v++) { this.baseOrder[v] = v; }}
		
		this.useGooglePlayStore = prefs.getBoolean("useGooglePlayStore", this.useGooglePlayStore);
		this.showMenuButton = prefs.getBoolean("showMenuButton", this.showMenuButton);
		this.showSoundButton = prefs.getBoolean("showSoundButton", this.showSoundButton);
		this.showHintButton = prefs.getBoolean("showHintButton", this.showHintButton);
		this.showUndoButton = prefs.getBoolean("showUndoButton", this.showUndoButton);
		this.showRedoButton = prefs.getBoolean("showRedoButton", this.showRedoButton);
		this.frontButtonsSize = prefs.getInt("frontButtonsSize", this.frontButtonsSize);
		
		// A missing key reads as an empty string, which never equals defaultCode, so
		// vibrateUnlocked stays false.
		this.vibrateUnlocked = defaultCode.equals(prefs.getString("vibrateSequence", ""));
		if (this.vibrateUnlocked == true) this.proVersion = true;

		// Only certain app ids are pro ...
		String appKey = getText(R.string.my_app_id).toString();
		// Only these two app ids turn proVersion on; any other id turns it off.
		if ("s3dtabpro".equals(appKey) ||
			"s3dpro".equals(appKey))
		{
			proVersion = true; }
		else { proVersion = false; }

		this.showExplodeMessage = prefs.getBoolean("ShowExplodeMessage", this.showExplodeMessage);
		this.lastCustomAdUrl = prefs.getString("LastCustomAdURL", this.lastCustomAdUrl);

		// Achievements
		this.ach10Wins = prefs.getBoolean("ach10wins", this.ach10Wins);
		this.ach20Wins = prefs.getBoolean("ach20wins", this.ach20Wins);
		this.ach50Wins = prefs.getBoolean("ach50wins", this.ach50Wins);
		this.ach100Wins = prefs.getBoolean("ach100wins", this.ach100Wins);
		this.ach2Mins = prefs.getBoolean("ach2mins", this.ach2Mins);
		this.ach1Min = prefs.getBoolean("ach1min", this.ach1Min);
		this.ach710Points = prefs.getBoolean("ach710points", this.ach710Points);
		this.ach730Points = prefs.getBoolean("ach730points", this.ach730Points);
		this.ach745Points = prefs.getBoolean("ach745points", this.ach745Points);
		this.ach1000Bucks = prefs.getBoolean("ach1000bucks", this.ach1000Bucks);
		this.ach2000Bucks = prefs.getBoolean("ach2000bucks", this.ach2000Bucks);
		this.ach5000Bucks = prefs.getBoolean("ach5000bucks", this.ach5000Bucks);
		this.ach10000Bucks = prefs.getBoolean("ach10000bucks", this.ach10000Bucks);
		this.ach20000Bucks = prefs.getBoolean("ach20000bucks", this.ach20000Bucks);
		this.ach50000Bucks = prefs.getBoolean("ach50000bucks", this.ach50000Bucks);
		this.ach100000Bucks = prefs.getBoolean("ach100000bucks", this.ach100000Bucks);
		this.ach200000Bucks = prefs.getBoolean("ach200000bucks", this.ach200000Bucks);
		this.ach500000Bucks = prefs.getBoolean("ach500000bucks", this.ach500000Bucks);
		this.ach1000000Bucks = prefs.getBoolean("ach1000000bucks", this.ach1000000Bucks);
		
		this.privacyPolicyAccepted = prefs.getBoolean("PrivacyPolicyAccepted", this.privacyPolicyAccepted);
		
		versionName = "";
		// If the package manager lookup fails, versionName stays empty and is filled from the
		// stored value further down.
		try { this.versionName  = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName; }
        catch (Exception e) { Logger.error("Common", "LoadSettings()", e); }
        catch (Error e) { Logger.error("Common", "LoadSettings()", e); }
		
		// An empty or missing "upgradeMessageShown" is treated as a fresh install, which also sets
		// IntegrityGuard.expectFreshInstall.
		this.upgradeMessageShown = prefs.getString("upgradeMessageShown", "").equals("") ? true : false;
		if (this.upgradeMessageShown == true) { IntegrityGuard.expectFreshInstall = true; }
		
		// Sets defaults for the two ad settings before reading them: on a fresh install adSetting
		// is 1 and, for English, adCompChoice is 2. Stored values, when present, replace both.
		this.adCompChoice = 0; // assume false.
		if (this.upgradeMessageShown == true) { this.adSetting = 1; if (this.isEnglish() == true) { this.adCompChoice = this.adSetting + 1; }}
		this.adSetting = prefs.getInt("adSetting", this.adSetting);
		this.adCompChoice = prefs.getInt("adCompChoice", this.adCompChoice);
		
		// Keeps the stored version string, or the current versionName when none is stored.
		// saveSettings writes this back, so once a readable version has been saved, the
		// fresh-install test above no longer matches.
		this.upgradeMessage = prefs.getString("upgradeMessageShown", versionName);
		
		// In case the version name couldn't be read ...
		if (("".equals(versionName) == true) && ("".equals(upgradeMessage) == false)) { versionName = upgradeMessage; }

		// Scores reads its own keys from the same preferences object.
		Scores.loadFromPreferences(prefs);
		
		// A downloaded face whose files are no longer present reverts to face 0. Back 18 is
		// replaced by 14.
		if (currentFace == 3)
		{
			if (Downloader.isDeckDownloaded(this.currentDownloadDeck) == false)
			{
				Logger.info("Common", "Abort DownloadDeck settings");
				this.currentDownloadDeck = "";
				currentFace = 0;
				if (currentDeck == 18) { currentDeck = 14; }
				settingsDirty = true;
			}
		}
		
		// Store access is turned off, and marked for saving, when isStoreAllowed reports false.
		if (isStoreAllowed() == false)
		{
			this.useGooglePlayStore = false;
			settingsDirty = true;
		}
		
		multiPlayerStartTime = prefs.getLong("MultiPlayerStartTime", multiPlayerStartTime);
		
		// Without a hardware menu key the on-screen menu button must be shown
		if (ViewConfiguration.get(Common.instance).hasPermanentMenuKey() == false) { this.showMenuButton = true; }
	}
	
	/**
	 * Writes every field that loadSettings reads, plus Scores, in one editor and applies it.
	 * Returns without writing when nothing is dirty, Deck.instance is missing or updating, or
	 * another save or flush is running; settingsDirty then stays set so a later call retries.
	 */
	public void saveSettings()
	{
		if (settingsDirty == false)
		{
			return;
		}
		
		if (Deck.instance == null)
		{
			return;
		}
		
		if (Deck.instance.isUpdating())
		{
			return;
		}
		
		if (this.syncing)
		{
			return;
		}
		// syncing makes loadSettings, loadSavedGame and nested saves return early while the editor
		// is being filled. The finally clears it even if a put throws.
		this.syncing = true;
		
		try
		{
			SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();

			// Folds the elapsed uptime into absoluteTime and restarts the window, so repeated
			// saves never count the same interval twice. For example, startTime 10,000 and uptime
			// 70,000 add 60,000 ms and move startTime to 70,000.
			if (instance.startTime != 0)
			{
				absoluteTime += SystemClock.uptimeMillis() - startTime;
				startTime = SystemClock.uptimeMillis();
			}
			
			edit.putLong("absoluteTime", this.absoluteTime);
			edit.putBoolean("rateDialogShown", this.rateDialogShown);
			edit.putBoolean("drawThreeCards", this.drawThreeCards);
			// The saved mode is read before the new one is put, so a changed scoringMode zeroes
			// the score in the same save; a missing key defaults to the current mode and keeps the
			// score.
			int pastMode = prefs.getInt("keepScore", this.scoringMode);
			if (pastMode != this.scoringMode) { this.score = 0; } // reset the score when the scoring mode changes
			edit.putInt("keepScore", this.scoringMode);
			edit.putInt("Score", this.score);
			edit.putInt("Vegas1Score", this.vegas1Score);
			edit.putInt("Vegas3Score", this.vegas3Score);
			edit.putBoolean("WinnableGames", this.winnableGames);

			edit.putBoolean("SkipWinnableQuestion", this.skipWinnableQuestion);
			edit.putBoolean("ShowHint", this.showHint);
			edit.putInt("HintAfterSeconds", this.hintAfterSeconds);
			edit.putBoolean("NewGameLongClickRight", this.newGameLongClickRight);
			edit.putBoolean("ResetGameLongClickLeft", this.resetGameLongClickLeft);
			
			edit.putBoolean("timer", this.timerRunning);
			edit.putBoolean("timerInvalid", this.timerInvalid);
			edit.putLong("timePlayedSoFar", this.timePlayedSoFar);
			edit.putBoolean("frameScore", this.frameScore);
			edit.putInt("frontAlpha", this.frontAlpha);
			
			edit.putBoolean("sound", this.soundEnabled);
			edit.putInt("volume", this.volume);
			edit.putBoolean("playDeal", this.playDeal);
			edit.putBoolean("playTurnCard", this.playTurnCard);
			edit.putBoolean("playWin", this.playWin);
			edit.putBoolean("playShuffle", this.playShuffle);
			edit.putBoolean("playBzzzt", this.playBzzzt);
			edit.putBoolean("playBase", this.playBase);
			edit.putBoolean("playFlipCard", this.playFlipCard);						
			edit.putBoolean("autoPlay", this.autoPlay);
			edit.putBoolean("singleClick", this.singleClick);
			edit.putBoolean("showWinningAnim", this.showWinningAnim);
			edit.putInt("difficulty", this.difficulty);
			edit.putInt("adSetting", this.adSetting);
			edit.putInt("adCompChoice", this.adCompChoice);
			
			edit.putInt("backgroundColor", this.backgroundColor);
			edit.putInt("backgroundBrightness", this.backgroundBrightness);
			edit.putInt("backgroundTexture", this.backgroundTexture);
			
			edit.putInt("currentDeck", this.currentDeck);
			edit.putInt("currentFace", this.currentFace);
			edit.putString("currentDownloadDeck", this.currentDownloadDeck);
			
			edit.putInt("animationSpeed", this.animationSpeed);
			edit.putBoolean("motionBlur", this.motionBlur);
			edit.putBoolean("highlightSelected", this.highlightSelected);
			edit.putBoolean("straightenCards", this.straightenCards);
			edit.putBoolean("drawShadows", this.drawShadows);
			edit.putBoolean("deckOnRight", this.deckOnRight);
			edit.putString("customImage", this.customImage);
			edit.putBoolean("customImageRotate", this.customImageRotate);
			edit.putBoolean("sortBases", this.sortBases);
			for (int f=0; f<4; ++f) { edit.putInt("baseOrder" + f, this.baseOrder[f]); }

			edit.putBoolean("useGooglePlayStore", this.useGooglePlayStore);
			edit.putBoolean("showMenuButton", this.showMenuButton);			
			edit.putBoolean("showSoundButton", this.showSoundButton);			
			edit.putBoolean("showHintButton", this.showHintButton);			
			edit.putBoolean("showUndoButton", this.showUndoButton);			
			edit.putBoolean("showRedoButton", this.showRedoButton);
			edit.putInt("frontButtonsSize", this.frontButtonsSize);
			
			// Written under the key that loadSettings uses for its fresh-install test.
			edit.putString("upgradeMessageShown", this.upgradeMessage);
			
			// When not unlocked, the key is left untouched, so any existing value stays in the
			// file.
			if (this.vibrateUnlocked == true) { edit.putString("vibrateSequence", defaultCode); } // only written once unlocked

			edit.putString("LastCustomAdURL", this.lastCustomAdUrl);

			edit.putBoolean("ShowExplodeMessage", this.showExplodeMessage);
	
			// Achievements
			edit.putBoolean("ach10wins", this.ach10Wins);
			edit.putBoolean("ach20wins", this.ach20Wins);
			edit.putBoolean("ach50wins", this.ach50Wins);
			edit.putBoolean("ach100wins", this.ach100Wins);
			edit.putBoolean("ach2mins", this.ach2Mins);
			edit.putBoolean("ach1min", this.ach1Min);
			edit.putBoolean("ach710points", this.ach710Points);					
			edit.putBoolean("ach730points", this.ach730Points);
			edit.putBoolean("ach745points", this.ach745Points);
			edit.putBoolean("ach1000bucks", this.ach1000Bucks);
			edit.putBoolean("ach2000bucks", this.ach2000Bucks);
			edit.putBoolean("ach5000bucks", this.ach5000Bucks);
			edit.putBoolean("ach10000bucks", this.ach10000Bucks);
			edit.putBoolean("ach20000bucks", this.ach20000Bucks);
			edit.putBoolean("ach50000bucks", this.ach50000Bucks);
			edit.putBoolean("ach100000bucks", this.ach100000Bucks);
			edit.putBoolean("ach200000bucks", this.ach200000Bucks);
			edit.putBoolean("ach500000bucks", this.ach500000Bucks);
			edit.putBoolean("ach1000000bucks", this.ach1000000Bucks);
			edit.putLong("MultiPlayerStartTime", multiPlayerStartTime);
			
			edit.putBoolean("PrivacyPolicyAccepted", this.privacyPolicyAccepted);
	
			Scores.saveToEditor(edit);
			
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so this method does not wait on file I/O.
			edit.apply();
		}
		finally
		{
			this.syncing = false;
		}
		
		// Reached only when no put threw; an exception leaves settingsDirty set.
		settingsDirty = false;
	}

	/**
	 * Synchronized so concurrent callers do not lose increments. Each call marks settings dirty
	 * and records the new total in Scores unless the change is 0 or -52. It then posts an
	 * AchievementUpdater to the current activity's UI thread; with no current activity, that
	 * update is skipped.
	 */
	public synchronized void addScore(int adjust)
	{
		this.score += adjust;
		settingsDirty = true;
		// The initial -52 stake of Vegas scoring isn't recorded
		if ((adjust != 0) && (adjust != -52)) { Scores.recordScore(this.score); }
		if (currentActivity == null) { return; }
		currentActivity.runOnUiThread(new AchievementUpdater(this, adjust));
	}


	public int getScore() { return this.score; }
	/**
	 * Calling addScore(0) marks settings dirty and posts an achievement update without recording a
	 * score in Scores.
	 */
	public void setScore(int score) { this.score = score; settingsDirty = true; addScore(0); }
	public void resetScore() { this.setScore(0); }

	/**
	 * Requires loadSounds to have created soundPool and soundIds; the returned id is stored under
	 * index, replacing any earlier id for that index.
	 */
	public void loadSound(int index, int id, int priority)
	{
		soundIds.put(index, soundPool.load(this, id, priority));
	}

	public void loadSound(int index, int id) { this.loadSound(index, id, 1); }
	
	/**
	 * Returns silently when sound is off, the pool is missing, or the switch for one of indices 1
	 * to 7 is off; other indices pass these switches unchecked.
	 */
	public void playSound(int soundIndex)
	{
		if (soundEnabled == false) { return; }
		if (soundPool == null) { return; }
		if (soundIndex == 1) { if (playDeal == false) { return; }}
		if (soundIndex == 2) { if (playTurnCard == false) { return; }}
		if (soundIndex == 3) { if (playWin == false) { return; }}
		if (soundIndex == 4) { if (playShuffle == false) { return; }}
		if (soundIndex == 5) { if (playBzzzt == false) { return; }}
		if (soundIndex == 6) { if (playBase == false) { return; }}
		if (soundIndex == 7) { if (playFlipCard == false) { return; }}
		
		// volume is a 0 to 100 percentage; 75 gives 0.75 on both channels, played once at priority
		// 1 and normal rate.
		float volf = volume/100f;
		try
		{
			soundStreamId = soundPool.play(soundIds.get(soundIndex), volf, volf, 1, 0, 1f);
		}
		catch (Exception e)
		{
			Logger.error("Common", "PlaySound()", e);
		}
		catch (Error e)
		{
			Logger.error("Common", "PlaySound()", e);
		}
	}

	/**
	 * Stops only the stream from the latest playSound; disabled sound or a missing pool returns
	 * early.
	 */
	public void stopSound()
	{
		if (soundEnabled == false) { return; }
		if (soundPool == null) { return; }

		try
        {
			soundPool.stop(soundStreamId);
		}
		catch (Exception e) { Logger.error("Common", "StopSound()", e); }		
		catch (Error e) { Logger.error("Common", "StopSound()", e); }
	}
	
	/**
	 * The toast task is posted to the activity's UI thread so callers on any thread can request
	 * it; nothing is shown when there is no current activity or it is finishing.
	 */
	public void showResMessage(int id, int length)
	{
		if (currentActivity == null) { return; }
		if (currentActivity.isFinishing()) { return; }
		currentActivity.runOnUiThread(new ShowToastTask(this, id, length));
	}

	public void showResMessageShort(int id)
	{
		showResMessage(id, Toast.LENGTH_SHORT);
	}
	
	public void showToast(CharSequence message, int length)
	{
		if (currentActivity == null) { return; }
		if (currentActivity.isFinishing()) { return; }
		currentActivity.runOnUiThread(new ToastTask(this, message, length));
	}

	public void showShortToast(CharSequence message)
	{
		showToast(message, Toast.LENGTH_SHORT);
	}

	public void showLongToast(CharSequence message)
	{
		showToast(message, Toast.LENGTH_LONG);
	}
	
	/**
	 * Same guards as showToast plus a check on Common.instance, but the work goes to
	 * StyledToastTask instead of ToastTask.
	 */
	public void showToastIfActive(CharSequence message, int length)
	{
		if (currentActivity == null) { return; }
		if (currentActivity.isFinishing()) { return; }
		if (Common.instance == null) { return; }
		currentActivity.runOnUiThread(new StyledToastTask(this, message, length));
	}
	
	public void showShortToastIfActive(CharSequence message)
	{
		showToastIfActive(message, Toast.LENGTH_SHORT);
	}

	public void showShortToastRes(int id)
	{
		showToastIfActive(getText(id), Toast.LENGTH_SHORT);
	}
	
	public void showLongToastIfActive(CharSequence message)
	{
		showToastIfActive(message, Toast.LENGTH_LONG);
	}
	
	public void showLongToastRes(int id)
	{
		showToastIfActive(getText(id), Toast.LENGTH_LONG);
	}
	
	/**
	 * Null or empty urls are ignored, and the pro store url is reported to AnalyticsTracker before
	 * opening. A missing current activity or no app to handle the view intent ends in an exception
	 * that is only logged.
	 */
	public void browseTo(String url)
	{
		if (url == null) { return; }
		if ("".equals(url) == true) { return; }
		
		if (url.equals(AnalyticsTracker.getProStoreUrl()) == true) { AnalyticsTracker.trackGetPro(); }
		
		try
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK starts the viewer in its own task rather than in the game's back stack.
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			currentActivity.startActivity(browserIntent);
		}
		catch (Exception e) { Logger.error("Common", "BrowseTo()", e); }
		catch (Error e) { Logger.error("Common", "BrowseTo()", e); }
	}
	
	public void sendEmail(String emailAddress, String emailSubject, String emailText)
	{
		// The chooser lets the user pick a mail app; a failure to start it is logged.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress, "" });
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, emailText);

        try
        {
        	currentActivity.startActivity(Intent.createChooser(sendIntent, getText(R.string.Send_Mail).toString()));
        }
        catch (Exception e) { Logger.error("Common", "SendEmail()", e); }
        catch (Error e) { Logger.error("Common", "SendEmail()", e); }
	}
	
	/**
	 * The first argument is the title and the second the message. The action slot carries an
	 * action tag such as "adResetScores". CustomDialogTask takes neutralText before action,
	 * unlike this signature.
	 */
	public void showDialog(String title, CharSequence message, String yesText, String noText, String action, String neutralText)
	{
		// Any exception in these checks, such as from a null currentActivity, cancels the dialog
		// instead of propagating.
		try
		{
			if (Front.instance == null) { return; }
			if (Front.instance.isFinishing() == true) { return; }
			if (currentActivity.isFinishing() == true) { return; }
		}
		catch (Exception ex) { return; }
		catch (Error ex) { return; }
		
		currentActivity.runOnUiThread(new CustomDialogTask(this, message, title, yesText, noText, neutralText, action));
	}
	
	public void showWhatsNew()
	{
		// versionName is appended to the title, so the title shows the installed version, or the
		// stored one when the lookup failed.
		showDialog(this.getText(R.string.Whats_New).toString() + " " + versionName, this.getText(R.string.whatsnew_message), this.getText(R.string.Close).toString(), "", "", "");
	}
	
	public void showWelcomeDialog(boolean showFirstTime)
	{
		String welcomeTitle = this.getText(R.string.Welcome_to).toString();
		// With showFirstTime, the close button carries the "setFirstTimeToFalse" action tag;
		// otherwise the action is empty.
		showDialog(welcomeTitle, this.getText(R.string.firsttime_message), this.getText(R.string.Close).toString(), "", showFirstTime ? "setFirstTimeToFalse" : "", "");
	}
	
	public void showResetScoresDialog()
	{
		showDialog(this.getText(R.string.scores_Reset_Scores).toString(), this.getText(R.string.scores_Clear_scores), this.getText(R.string.Yes).toString(), this.getText(R.string.No).toString(), "adResetScores","");
	}
	
	public void showUninstallDialog(String deckName)
	{
		// The deck name is kept in the package-visible uninstallDeckName field, because only the
		// action tag "adUninstallDeck" travels with the dialog.
		this.uninstallDeckName = deckName;
		showDialog(this.getText(R.string.dl_Uninstall).toString() + " " + uninstallDeckName + "?", this.getText(R.string.dl_Uninstall_question), this.getText(R.string.dl_Uninstall).toString(), this.getText(R.string.Close).toString(), "adUninstallDeck", "");
	}
	
	public void showGpsDialog()
	{
		// The message is GpsHelper.gpsMessage followed by the retry question on a new line.
		showDialog(this.getText(R.string.options_GPS).toString(), GpsHelper.gpsMessage + "\n" + this.getText(R.string.GPS_AskRetry), this.getText(R.string.Yes).toString(), this.getText(R.string.No).toString(), "adNoMoreGPS", "");
	}

	public void showSolveErrorDialog()
	{
		showDialog(this.getText(R.string.solve_error_title).toString(), this.getText(R.string.solve_error_message), this.getText(R.string.Close).toString(), "", "", "");
	}

	public void showSimpleDialog(String title, CharSequence message)
	{
		showDialog(title, message, getText(R.string.Close).toString(), "", "", "");
	}

	/**
	 * On Android N and later it takes the first configured locale that the app's assets support;
	 * earlier versions use the single configuration locale. A null locale or language falls back
	 * to "en".
	 */
	public static String getLanguage()
	{
		final Resources resources = Common.instance.getResources();
		Locale locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			locale = resources.getConfiguration().getLocales().getFirstMatch(resources.getAssets().getLocales());
		}
		else
		{
			locale = resources.getConfiguration().locale;
		}
		
		String language = null;
		if (locale != null)
		{
			language = locale.getLanguage();
		}
			
		if (language == null) { language = "en"; } // default to English
			
		return language;
	}
	
	/**
	 * A null abbreviation gives false; otherwise the code is compared exactly with getLanguage, so
	 * "en" matches but "en-US" does not.
	 */
	public static boolean isLanguage(String abbreviation)
	{
		if (abbreviation != null)
		{
			return abbreviation.equals(getLanguage());
		}
		else
		{
			return false;
		}
	}
	
	public static boolean isEnglish()
	{
		return isLanguage("en");
	}

	public static boolean isFrench()
	{
		 return isLanguage("fr");
	}

	public static boolean isJapanese()
	{
		return isLanguage("ja");
	}
	
	public static boolean isChinese()
	{
		return isLanguage("zh");
	}
	
	public static boolean isHindi()
	{
		return isLanguage("hi");
	}

	/**
	 * Locale reports Indonesian with the legacy code "in", so that is the code compared here.
	 */
	public static boolean isIndonesian()
	{
		return isLanguage("in");
	}
	
	public static boolean isDutch()
	{
		return isLanguage("nl");
	}
	
	public static boolean isRussian()
	{
		return isLanguage("ru");
	}
	
	/**
	 * Shrinks a layout text size in two steps: first by SDK level (0.5 from Lollipop on, 0.675
	 * before), then by at most one language factor. Example: 30 in French on Lollipop gives 15,
	 * then 13.
	 */
	public int getScaledSize(int size)
	{
		if (isLollipopOrLater())
		{
			size = (int) (size * 0.5f);
		}
		else
		{
			size = (int) (size * 0.675f);
		}
		
		// Some languages need a smaller text size to fit
		if (isFrench())
		{
			size = (int) (size * 0.9f);
		}
		else if (isHindi())
		{
			size = (int) (size * 0.95f);
		}
		else if (isIndonesian())
		{
			size = (int) (size * 0.9f);
		}
		else if (isDutch())
		{
			size = (int) (size * 0.85f);
		}
		else if (isRussian() || ((screenWidth > 600f) && (size > 50)) && (isChinese()))
		{
			// && binds tighter than ||, so this branch takes Russian at any size, or Chinese when
			// screenWidth exceeds 600 and size exceeds 50; a Chinese size of 60 on such a screen
			// becomes 48.
			size = (int) (size * 0.80f);
		}
		else if (isJapanese())
		{
			size = (int) (size * 0.75f);
		}
		else if (isChinese())
		{
			// Chinese sizes above 50 reach this branch only when screenWidth is 600 or less; they
			// take 0.7, and smaller sizes take 0.8.
			if (size > 50)
			{
				size = (int) (size * 0.7f);
			}
			else
			{
				size = (int) (size * 0.80f);
			}
		}
		
		return size;
	}
	
	/**
	 * Returns null when the id is not in the current activity's layout; otherwise the text size is
	 * scaled by getScaledSize, and the listener is attached when one is given. The overload below
	 * uses base size 30.
	 */
	public Button setupButton(int id, OnClickListener listener, int requiredTextSize)
	{
        Button retVal =(Button)currentActivity.findViewById(id);
        
		if (retVal != null)
		{
			requiredTextSize = getScaledSize(requiredTextSize);
			retVal.setTextSize(requiredTextSize);			
			
			if (listener != null)
			{
				retVal.setOnClickListener(listener);
			}
		}
		
		return retVal;
	}
	
	public Button setupButton(int id, OnClickListener listener)
	{
		return setupButton(id, listener, 30);
	}
	
	public ToggleButton setupToggleButton(int id, OnClickListener listener, boolean isChecked)
	{		
		ToggleButton retVal =(ToggleButton)currentActivity.findViewById(id);
        
		if (retVal != null)
		{
			// Toggle, radio and check box labels use fixed base sizes of 23, 23 and 28 before
			// scaling.
			retVal.setTextSize(getScaledSize(23));
			
			if (listener != null)
			{
				retVal.setOnClickListener(listener);
			}
			
			retVal.setChecked(isChecked);
		}
		
		return retVal;
	}

	public RadioButton setupRadioButton(int id, OnClickListener listener, boolean isChecked)
	{
		RadioButton retVal =(RadioButton)currentActivity.findViewById(id);
        
		if (retVal != null)
		{
			retVal.setTextSize(getScaledSize(23));
			
			if (listener != null)
			{
				retVal.setOnClickListener(listener);
			}
			
			try
			{
				// Looks the platform drawable up by name at run time; getIdentifier returns 0 when
				// the device lacks it, and the default look is then kept.
				int radioId = Resources.getSystem().getIdentifier("btn_radio_holo_dark", "drawable", "android");
				if (radioId != 0)
				{
					retVal.setButtonDrawable(radioId);
				}
			}
			catch (Exception e)
			{
				Logger.error("Common", "SetupRadioButton()", e);
			}
			catch (Error e)
			{
				Logger.error("Common", "SetupRadioButton()", e);
			}
			
			retVal.setChecked(isChecked);
		}
		
		return retVal;
	}

	
	public CheckBox setupCheckBox(int id, OnClickListener listener, boolean isChecked)
	{
		CheckBox retVal =(CheckBox)currentActivity.findViewById(id);
        
		if (retVal != null)
		{
			retVal.setTextSize(getScaledSize(28));
			
			if (listener != null)
			{
				retVal.setOnClickListener(listener);
			}
			
			try
			{
				int checkId = Resources.getSystem().getIdentifier("btn_check_holo_dark", "drawable", "android");
				if (checkId != 0)
				{
					retVal.setButtonDrawable(checkId);
				}
			}
			catch (Exception e)
			{
				Logger.error("Common", "SetupCheckBox()", e);
			}
			catch (Error e)
			{
				Logger.error("Common", "SetupCheckBox()", e);
			}
			
			
			retVal.setChecked(isChecked);
		}
		
		return retVal;
	}

	/**
	 * Shared by setupHeading, setupTitle and setupSubtitle, which differ only in base size: 36, 50
	 * and 26.
	 */
	private TextView setupTextView(int id, int size)
	{
		TextView myView = (TextView)currentActivity.findViewById(id);
		if (myView != null)
		{
			size = getScaledSize(size);			
			myView.setTextSize(size);
		}
		return myView;
	}
	
	public TextView setupHeading(int id)
	{
		return setupTextView(id, 36);
	}
	
	public TextView setupTitle(int id)
	{
		return setupTextView(id, 50);
	}
	
	public TextView setupSubtitle(int id)
	{
		return setupTextView(id, 26);
	}
	
	/**
	 * Does nothing when the current activity is already of the requested class, so the same screen
	 * is not started on top of itself.
	 */
	public static void openActivity(Class activity)
	{
		if (currentActivity.getClass() == activity) { return; }
		currentActivity.runOnUiThread(new StartActivityTask(activity));
	}

	/**
	 * Each call, even with an unchanged value, flags Front for reload and marks settings dirty.
	 */
	public void setCurrentDeck(int currentDeckIn)
	{
		this.currentDeck = currentDeckIn;
		if (Front.instance != null)
		{
			Front.instance.needsReload = true;
		}
		settingsDirty = true;
	}
	
	public int getCurrentDeck() { return this.currentDeck; }

	/**
	 * Picks the back image in order. Deck 17 without a loaded custom back first switches to 14,
	 * deck 18 returns the downloaded background, and any other deck uses the cached bitmap at its
	 * index. An index outside backgrounds resets the deck to 14, and both that case and a null
	 * entry fall through to decoding the bundled aback_mix1 resource; null comes back when that
	 * decode fails.
	 */
	public Bitmap getBackgroundBitmap()
	{
		if ((currentDeck == 17) && (CardImages.customBackLoaded == false))
		{
			setCurrentDeck(14); // the custom image is gone, fall back to the standard back
		}
		
		if (currentDeck == 18) { return CardImages.getBackground(); }

		try
		{
			if (CardImages.backgrounds[currentDeck] != null) { return CardImages.backgrounds[currentDeck]; }
		}
		catch (Exception e1)
		{ setCurrentDeck(14); }
		catch (Error e1)
		{ setCurrentDeck(14); }
		
		try
		{
			return BitmapFactory.decodeResource(Front.instance.getResources(), R.drawable.aback_mix1);
		}
		catch (Exception e2)
		{
			setCurrentDeck(14);
		}
		catch (Error e2)
		{
			setCurrentDeck(14);
		}
		
		return null;
	}
	
	/**
	 * Leaving face 3 forces deck 18 back to 14 through setCurrentDeck.
	 */
	public void setCurrentFace(int currentFaceIn)
	{
		this.currentFace = currentFaceIn;
		
		if ((this.currentFace == 3) == false)
		{
			// the downloaded deck back only goes with the downloaded face
			if (currentDeck == 18) { setCurrentDeck(14); }
		}
	}

	public int getCurrentFace() { return this.currentFace; }
	
	/**
	 * Face 3 and deck 18 are set before the images load. A load failure, a missing background or a
	 * missing Deck returns early, which skips the card reset, the per-deck colour presets and the
	 * save.
	 */
	public void setDownloadDeck(String downloadDeckIn)
	{
		currentFace = 3; currentDeck = 18;
		this.currentDownloadDeck = downloadDeckIn;
		if (CardImages.loadDownloadDeck() == false) { return; };
		if (CardImages.getBackground() == null) { return; }
		if (Deck.instance == null) { return; }
		Deck.instance.resetCardImages();
		// Two named decks also set a matching background colour and brightness.
		if ("precious".equals(downloadDeckIn) == true) { backgroundColor = 0xFF006060; backgroundBrightness = 96; }
		if ("flowers".equals(downloadDeckIn) == true) { backgroundColor = 0xFF050050; backgroundBrightness = 80; }
		// Dirty is set just before saving so saveSettings does not skip; it can still skip while
		// Deck is updating or another save runs.
		settingsDirty = true;
		this.saveSettings();
	}
	
	public String getDownloadDeck()
	{
		// Returns "" whenever the face is not 3, whatever name is stored.
		if (currentFace != 3) { return ""; }
		return this.currentDownloadDeck;
	}
	
	public static String getStoragePath()
	{
		// Files live in a hidden folder directly under the external storage root.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.solitaire3d/";
	}
	
	/**
	 * Scales an animation duration. Two Deck states override the user speed: any possible move or
	 * pendingAction 1 gives a tenth, and a pendingAction above 1 gives 1.3 times. Otherwise
	 * animationSpeed 0 to 6 maps from 1.6 down to 0.1; the default 3 turns 400 into 300.
	 */
	public int scaleSpeedFast(int normal)
	{
		if (Deck.instance.isAnyMovePossible() || Deck.instance.pendingAction == 1)
		{
			return (int)(normal * 0.1f);
		}
		else if (Deck.instance.pendingAction > 1)
		{
			return (int)(normal * 1.3f);
		}
		
		switch (this.animationSpeed)
		{
			default:      return normal;
			case 6:       return (int)(normal * 0.1f);
			case 5:       return (int)(normal * 0.3f);
			case 4:       return (int)(normal * 0.5f);
			case 3:       return (int)(normal * 0.75f);
			case 2:       return normal;
			case 1:       return (int)(normal * 1.3f);
			case 0:       return (int)(normal * 1.6f);
		}
	}
	
	/**
	 * Same scheme with a narrower range: a possible move gives 0.55, and a pendingAction above 1
	 * leaves the value unchanged. Speeds 0 to 6 map from 1.75 down to 0.55; speed 3 is neutral
	 * here, so 400 stays 400.
	 */
	public int scaleSpeedSlow(int normal)
	{
		if (Deck.instance.isAnyMovePossible())
		{
			return (int)(normal * 0.55f);
		}
		else
		{
			if (Deck.instance.pendingAction > 1)
			{
				return normal;
			}
		}
		
		switch (this.animationSpeed)
		{
			default:      return normal;
			case 6:       return (int)(normal * 0.55f);
			case 5:       return (int)(normal * 0.7f);
			case 4:       return (int)(normal * 0.85f);
			case 3:       return normal; // default
			case 2:       return (int)(normal * 1.25f);
			case 1:       return (int)(normal * 1.5f);
			case 0:       return (int)(normal * 1.75f);
		}
	}
	
	/**
	 * Chooses one of four leaderboard id strings by scoring mode and draw count; any scoringMode
	 * other than 1 or 2 gives "", which postGooglePlayStoreScore treats as nothing to submit.
	 */
	public String getLeaderboardId()
	{
		String leaderboardId = "";
		
		if (this.scoringMode == 1)
		{
			if (this.drawThreeCards == true)
			{
				leaderboardId = this.getText(R.string.gp_lb_n3).toString();
			}
			else
			{
				leaderboardId = this.getText(R.string.gp_lb_n1).toString();
			}
		}
		
		if (this.scoringMode == 2)
		{
			if (this.drawThreeCards == true)
			{
				leaderboardId = this.getText(R.string.gp_lb_v3).toString();
			}
			else
			{
				leaderboardId = this.getText(R.string.gp_lb_v1).toString();
			}
		}
		
		return leaderboardId;
	}
	
	/**
	 * Requires Play store use and a successful sign-in check on Front; the result arrives
	 * asynchronously at ScoreResultCallback, and request errors are only logged.
	 */
	private void checkForNewHighScore()
	{
		if (this.useGooglePlayStore == false) { return; }
		if (Front.instance.checkGpsSignIn() == false) { return; }
		
		try
		{
			Games.Leaderboards.loadCurrentPlayerLeaderboardScore(Front.instance.getApiClient(), getLeaderboardId(), 2, 0).setResultCallback(new ScoreResultCallback(this));
		}
		catch (Exception e) { Logger.error("Common", "checkForNewHighScore()", e); }
		catch (Error e) { Logger.error("Common", "checkForNewHighScore()", e); }
	}
	
	/**
	 * True only for a non-null result whose status code is 0, the success code, and that carries a
	 * score.
	 */
	boolean hasValidResult(Leaderboards.LoadPlayerScoreResult result)
	{		
		if (result != null && result.getStatus().getStatusCode() == 0 && result.getScore() != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Checks run in order: store use on, store allowed (otherwise the flag is turned off), a
	 * dealState of 0, then the three integrity checks, any of which stops the submission by
	 * returning true. An empty leaderboard id submits nothing, and every exception is logged
	 * rather than rethrown.
	 */
	public void postGooglePlayStoreScore()
	{
		if (this.useGooglePlayStore == false) { return; }
		if (Common.isStoreAllowed() == false)
		{
			this.useGooglePlayStore = false;
			return;
		}
		
		if (Deck.instance.dealState != 0) { return; }

		try
		{
			Front.instance.checkGpsSignIn();
			if (Scores.checkIntegrity() == true) { return; }
			if (IntegrityGuard.isKnownFailure() == true) { return; }
			if (IntegrityGuard.exceedsAnyLimit() == true) { return; }

			String leaderboardId = getLeaderboardId();
			if ("".equals(leaderboardId) == false)
			{
				checkForNewHighScore();
				Games.Leaderboards.submitScore(Front.instance.getApiClient(), leaderboardId, this.getScore());
			}
		}
		catch (Exception e) { Logger.error("Common", "postGooglePlayStoreScore()", e); }
		catch (Error e) { Logger.error("Common", "postGooglePlayStoreScore()", e); }
	}
	
	/**
	 * Get the SDK level of the device under evaluation.
	 *
	 * @return The device SDK level.
	 */
	private static int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}
	
	public static boolean isFroyoOrLater()
	{
		if (getSdkVersion() >= Build.VERSION_CODES.FROYO)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean isJellyBeanOrLater()
	{
		if (getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean isKitKatOrLater()
	{
		if (getSdkVersion() >= Build.VERSION_CODES.KITKAT)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean isLollipopOrLater()
	{
		if (getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * loadSettings and postGooglePlayStoreScore turn useGooglePlayStore off when this returns
	 * false, which happens when AnalyticsTracker's store check reports true.
	 */
	public static boolean isStoreAllowed()
	{
		return !AnalyticsTracker.isAmazonStore();
	}

	// Formats as h:mm:ss, m:ss or s; with milliseconds an empty string is returned for a zero time
	public static String formatTime(long time, boolean useMilliSeconds)
	{
		// Examples: 3,723,456 ms with milliseconds gives 1:02:03.456; without milliseconds, 65,000
		// ms gives 1:05, 5,000 gives 5 and 3,605,000 gives 1:00:05.
		long originalTime = time;
		String subZero = "";
		if (useMilliSeconds == true)
		{
			// Milliseconds are left-padded to three digits, so 5 becomes 005.
			subZero = "" + (time % 1000);
			
			while (subZero.length() < 3) { subZero = "0" + subZero; }
		}
		
		time = time / 1000;
		String maxHours = "";
		String maxMins = "";
		String remainder = "";
		if (time >= 3600)
		{
			maxHours = "" + (time / 3600);
			time = (time % 3600);
			// Set to 00 so an hour with less than a minute left over still prints the minutes
			// field.
			maxMins = "00";
		}
		if (time >= 60)
		{
			maxMins = "" + (time / 60);
			time = (time % 60);
			// Minutes get a leading zero only when an hour part comes before them.
			if (("".equals(maxHours) == false) && ((maxMins.length() == 1) == true)) { maxMins = "0" + maxMins; } // only if it needs to be '07' or whatever
		}
		remainder = "" + time;
		// Seconds get a leading zero whenever a minutes or hours part comes before them.
		if ((("".equals(maxHours) == true) && ("".equals(maxMins) == true)) == false) { if (remainder.length() == 1) { remainder = "0" + remainder; }}
		if (("".equals(maxHours) == false)) { remainder = maxHours + ":" + maxMins + ":" + remainder; }
		else if (("".equals(maxMins) == false)) { remainder = maxMins + ":" + remainder; }
		if ((useMilliSeconds == true))
		{
			if (originalTime != 0) { return remainder + "." + subZero; }
			return "";
		}
		
		return remainder;
	}
	
	/**
	 * Shown once per install, only after 20 minutes of accumulated play (1,200,000 ms) and only in
	 * English. rateDialogShown is set before the dialog so later calls return at once, and the
	 * interstitial timer on Front is reset first.
	 */
	public void showRateDialog()
	{
		if (rateDialogShown == true) { return; }
		if (absoluteTime < 20 * 60 * 1000) { return; }
		if (this.isEnglish() == false) { return; }
		
		rateDialogShown = true;
		Front.instance.resetInterstitialTimer();
		String title = "Your thoughts?";
		String message = "Rate  if you are enjoying this, or" + "\n" + "Contact  me with your ideas, or" + "\n" + "Dismiss  this and you won't be asked again.  :) ";
		// Rate is the positive button, Dismiss the negative and Contact the neutral; all three
		// share the "RateEmailDismiss" action tag.
		showDialog(title, message, "Rate", "Dismiss", "RateEmailDismiss", "Contact");
	}

	/**
	 * Builds a cloud save description and hands it to SaveSnapshotTask. Skips silently when the
	 * store is off, no games are recorded or recording is suppressed, and logs a warning when
	 * sign-in or the API client connection is missing.
	 */
	public void saveScoreToGooglePlay()
	{
		if (useGooglePlayStore == false) { return; }
		
		if (Front.instance.isSignedIn() == false)
		{
			Logger.warn("Common", "Unexpected save attempt (1)"); 
			return;
		}
		
		if (Front.instance.getApiClient().isConnected() == false)
		{
			Logger.warn("Common", "Unexpected save attempt (2)"); 
			return;
		}
		
		if (Scores.hasNoGames() == true)
		{
			return; // no games played yet
		}		
		
		if (Scores.suppressRecording == true)
		{
			return;
		}
		
		String gUniqueId = getUniqueId();
		String gDeviceName = getDeviceName();

		int gScore = this.score;
		// The save's description shows Vegas money shifted by the 52 stake: -52 as 0, 100 as 152.
		if (this.scoringMode == 2) { gScore = this.score + 52; }
		
		String drawCount = "3";
		if (this.drawThreeCards == false) { drawCount = "1"; }
		
		if (this.scoringMode == 1)
		{
			String gameCount = "" + Scores.totalPlayed();
			// Normal mode appends the draw count and total games, for example " (N3: 37)" after
			// the device name.
			gDeviceName = gDeviceName + " (N" + drawCount + ": " + gameCount + ")";
		}				
		
		if (this.scoringMode == 2)
		{
			// Vegas mode appends the shifted money, for example " (V1: $152)" for a score of 100
			// when drawing one card.
			gDeviceName = gDeviceName + " (V" + drawCount + ": $" + gScore + ")";
		}
		
		long playedTime = 0;
		// Adds the uptime since startTime to the saved total without updating either field.
		playedTime += absoluteTime + SystemClock.uptimeMillis() - this.startTime;
		
		Bitmap map = BitmapFactory.decodeResource(this.getResources(), R.drawable.saveicon);
		
		try
		{
			// The snapshot gets the raw score; only the description uses the shifted Vegas value.
			new SaveSnapshotTask(this, this.score, gUniqueId, map, gDeviceName, playedTime).execute(new Void[0]);
		}
        catch (Exception e) { Logger.error("Common", "saveCurrentScoreToGooglePlayStore()", e); }
        catch (Error e) { Logger.error("Common", "saveCurrentScoreToGooglePlayStore()", e); }
    }
	
	/**
	 * Reads the id once from its own "PREF_UNIQUE_ID" file and caches it. On first use it creates
	 * a random UUID with the hyphens removed, 32 hex characters, and stores it, so later launches
	 * return the same id.
	 */
	public static synchronized String getUniqueId()
	{
		if (uniqueId == null)
		{
			SharedPreferences sharedPrefs = Common.instance.getSharedPreferences(
					"PREF_UNIQUE_ID", Context.MODE_PRIVATE);
			uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);
			if (uniqueId == null)
			{
				uniqueId = UUID.randomUUID().toString();
				uniqueId = uniqueId.replaceAll("-", "");
				
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("PREF_UNIQUE_ID", uniqueId);
				editor.apply();
			}
		}
		return uniqueId;
	}

	/**
	 * Avoids repeating the maker when the model already begins with it; the startsWith test is
	 * case-sensitive.
	 */
	public String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer))
		{
			return capitalize(model);
		}
		else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	/**
	 * Only the first character changes; null or empty input gives "".
	 */
	private String capitalize(String s)
	{
		if (s == null || s.length() == 0)
		{
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first))
		{
			return s;
		}
		else
		{
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
	
	/**
	 * GONE removes the view from layout as well as hiding it; the id must exist in the current
	 * activity.
	 */
	public void hideView(int resId)
	{
		currentActivity.findViewById(resId).setVisibility(View.GONE);
	}
	
	/**
	 * Example: a 1920 by 1080 screen gives ratios 4.0 and 3.375, so 100 becomes 337. The factor is
	 * cached after the first call that yields a nonzero value and is not recomputed if screenWidth
	 * or screenHeight change later.
	 */
	public static int scaleForScreen(int resize)
	{
		// Scale relative to a 480x320 layout, using the smaller ratio
		if (scaleFactor == 0)
		{
			float scaleX = screenWidth / 480f;
			float scaleY = screenHeight / 320f;
			float scale = 1f;
			if (scaleX > scaleY)
			{
				scale = scaleY;
			}
			else
			{
				scale = scaleX;
			}
			
			scaleFactor = scale;
		}
		
		return (int)(resize * scaleFactor);
	}
	
	/**
	 * Size classes are ordered, so >= LARGE covers both large and xlarge layouts; forceTablet also
	 * makes it true.
	 */
	public static boolean isTablet()
	{
		boolean largeScreen = (instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		return largeScreen || forceTablet;
	}

	public static boolean isXLargeScreen()
	{
		return (instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	public static void reserved(String tag, String operation, String phase, int phaseCode)
   	{
   	}
	
	/**
	 * Compares the subject of each signing certificate with the standard debug principal and stops
	 * at the first match. debugMode is rewritten on each pass, so it ends false when no
	 * certificate matches; exceptions are logged and not rethrown.
	 */
	public void checkIfDebugMode()
	{
		try {
			Signature[] signatures = getPackageManager().getPackageInfo (getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			CertificateFactory cert = CertificateFactory.getInstance("X.509");
			for ( int i=0; i < signatures.length; i++) {
			    ByteArrayInputStream ip = new ByteArrayInputStream ( signatures[i].toByteArray());
			    X509Certificate c = (X509Certificate) cert.generateCertificate(ip);
			    debugMode = c.getSubjectX500Principal().equals(debugCertPrincipal);
			    if (debugMode == true) { return; }
			}
		}
        catch (Exception e) { Logger.error("Common", "checkIfDebugMode()", e); }
        catch (Error e) { Logger.error("Common", "checkIfDebugMode()", e); }
	}

	/**
	 * Static, so it keeps its value for the life of the process; checkIfDebugMode sets it.
	 */
	public static boolean debugMode;
	
	private static final X500Principal debugCertPrincipal = new X500Principal ("CN=Android Debug,O=Android,C=US");
}
