/*
 * Runs the game's main screen: it sets up the OpenGL board, the overlay icons and menu, the ad
 * views and Google Play Games sign-in, then either loads the saved game or deals a new one.
 * Startup has two stages: onCreate shows a splash dialog and posts setupUi 10 ms later, and
 * setupUi ends by calling onResumeHelper itself and setting helperInitialized, which later
 * onResume calls check. Game and settings state lives in the shared Common.instance, Deck.instance
 * and Solver.instance, so most methods read and write those singletons rather than fields here.
 * Most view changes go through runOnUiThread or a Handler, and lifecycle callbacks save settings,
 * game state and play time.
 */
package com.aldebex.sol3d;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.aldebex.guard.IntegrityGuard;
import com.aldebex.sol3d.log.AnalyticsTracker;
import com.aldebex.sol3d.log.Callback;
import com.aldebex.sol3d.log.GameDatabase;
import com.aldebex.sol3d.log.GpsHelper;
import com.aldebex.sol3d.log.Logger;
import com.aldebex.sol3d.log.NoOp;
import com.aldebex.sol3d.actor.CardImages;
import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.mesh.Background;
import com.aldebex.sol3d.solve.Solver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Also acts as the sign-in Callback, so GpsHelper reports its results through onSignInSucceeded
 * and onSignInFailed below.
 */
public class Front extends Activity implements Callback {
  /**
   * Set in onCreate before showSplashScreen, which returns early while this is still null.
   * startScorePulse also loads its animations through it.
   */
  public static Front instance;
  /**
   * Cleared on every onResume; nothing in this class sets it to true.
   */
  public static boolean backgrounded;
  /**
   * Runs the shared clock refresh and the ResumeTask; onPause removes refreshTask from it.
   */
  static final Handler mainHandler = new Handler();
  /**
   * Built once by startRefresh and reused afterwards, so the removeCallbacks call in onPause
   * matches the instance that was posted.
   */
  static Runnable refreshTask=null;
  /**
   * Sticky immersive mode hides both system bars. It is applied again when focus returns and one
   * second after the menu closes.
   */
  private static final int IMMERSIVE_FLAGS=View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
  Button quitButton;
  protected GpsHelper gpsHelper;
  protected ProgressDialog splashDialog;
  private Button newGameButton;
  private RelativeLayout gameOverLayout;
  AdSize adMobBannerSize;
  public GLSurfaceView glSurfaceView=null;
  public GameRenderer renderer=null;
  public LinearLayout menuBacking=null;
  public LinearLayout subMenuLayout=null;
  RelativeLayout frontLayout=null;
  AdView bannerAd=null;
  InterstitialAd interstitialAd=null;
  private boolean adsSuspended=false;  
  /**
   * An empty promoUrl makes a banner tap open the pro store page; any other value is opened as a
   * custom promotion.
   */
  public String bannerTag="", promoUrl="";
  /**
   * Uptime in ms when the banner was last hidden. The banner stays hidden for 30 s after it, and 0
   * means no window is active.
   */
  long bannerHideTime=0;
  /**
   * Uptime in ms that starts the 120 s window in which no interstitial is shown; it is kept across
   * recreation through the saved instance state.
   */
  long interHideTime=0;
  /**
   * Music stream volume saved by muteMediaVolume, or -1 when nothing is waiting to be restored.
   */
  private int savedVolume=-1;
  public Button floatNewGame=null, floatReplay=null;
  private LinearLayout scoreLayout=null;
	TextView scoreLabel=null, scoreText=null;
	ImageView menuIcon=null, soundIcon=null;
	public ImageView hintIcon=null, undoIcon=null, redoIcon=null;
  boolean trackingTouch=false;
  /**
   * Uptime of the first, non-repeated back press, used to detect a long press. 0 means no long
   * press is being timed, and onKeyUp resets it.
   */
  long backPressStart=0;
  private long searchPressStart=0;
  /**
   * Each flag lets exactly one key press be swallowed before the next press goes through.
   */
  private boolean pendingMenuTap=false, pendingExitTap=false;
  boolean paused=false;
  public boolean needsReload=false;
  Button solutionButton=null;
  boolean autoPlayActive=false;
  /**
   * Makes the first onResumeHelper only refresh the stock; later calls rebuild the bitmaps and
   * renderer state.
   */
  boolean firstResume=true;
  boolean resumePending=false;
  private final String tag="Front";
  private DisplayMetrics displayMetrics=null;
  long resumeTime=0;
  /**
   * Requests made before sign-in finished; onSignInSucceeded serves them and any sign-in failure
   * drops them.
   */
  boolean showLeaderboardPending=false, showAchievementsPending=false;
  /**
   * Once set, onResumeHelper stops starting automatic sign-in attempts until a sign-in succeeds.
   */
  private boolean signInFailed=false;
	/**
	 * Passed to the GpsHelper constructor when the helper is first created.
	 */
	protected int signInFlags=9;
	protected boolean signInSilently=true;
	/**
	 * Set as the last step of setupUi. Until then onResume skips onResumeHelper, because the views
	 * and singletons it uses do not exist yet.
	 */
	private boolean helperInitialized=false;
	long startTime=0;
	private boolean menuBackPending=false;
	private View.OnClickListener menuClickListener=new FrontMenuClickListener(this);
	private View.OnClickListener iconClickListener=new FrontButtonClickListener(this);
	private View.OnLongClickListener iconLongClickListener=new FrontLongClickListener(this);
  float holdStartTime=0, lastTouchTime=0;
  long touchStartTime=0, previousTouchStartTime=0; 
	View.OnTouchListener boardTouchListener=new FrontTouchListener(this);

	/**
	 * Creates the helper lazily on first use with the current flags and silent setting; later
	 * calls return the same object.
	 */
	public GpsHelper getGpsHelper() {
		if (gpsHelper==null) {
			gpsHelper=new GpsHelper(this, signInFlags);
			gpsHelper.setSilent(signInSilently);
		}
		return gpsHelper;
	}

  @Override
	public void onCreate(Bundle savedInstanceState) {
  	startTime=SystemClock.uptimeMillis();
  	// Restores the ad hide timers and the saved music volume when the activity is recreated. A bad
  	// bundle only gets logged, and the field defaults are kept.
  	if (savedInstanceState!=null) {
  		try {
  			bannerHideTime=savedInstanceState.getLong("AdBannerHideTime", bannerHideTime);
  			interHideTime=savedInstanceState.getLong("AdInterHideTime", interHideTime);
  			savedVolume=savedInstanceState.getInt("SaveVolume", savedVolume);
  		} catch (Exception | Error e) { Logger.error(tag, "onCreate()", e); }
  	}
  	// The interstitial window starts at launch, so no interstitial is shown in the first two
  	// minutes.
  	if (interHideTime==0) interHideTime=SystemClock.uptimeMillis();
  	// StrictMode logging is turned on only in debug mode; otherwise Logger is set to level 5.
  	Common.instance.checkIfDebugMode();
  	if (Common.debugMode) {
      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
      .detectAll()
      .penaltyLog()
      .build());
      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
      .detectLeakedSqlLiteObjects()
      .detectLeakedClosableObjects()
      .penaltyLog()
      .build());}
  	if (!Common.debugMode) Logger.setLevel(5);
		if (helperInitialized) return;
		super.onCreate(savedInstanceState);
		Logger.log(tag, "OnCreate Start");
		// Both are set before the integrity check so that any later code going through
		// Common.currentActivity finds this activity.
		instance=this;
		Common.currentActivity=this;
	  // If the check fails, the store page opens and finish() is called. Execution goes on, but
	  // showSplashScreen then returns at its isFinishing() check.
	  if(!IntegrityGuard.isEnabledFor(this, getText(R.string.my_app_id).hashCode(), false)) {
	  	Common.instance.browseTo(AnalyticsTracker.getCurrentStoreUrl());
	  	finish(); 
	  }
  	showSplashScreen();
		// Posting setupUi lets onCreate return and the splash dialog be drawn before the heavy
		// setup runs on the same thread.
		new Handler().postDelayed(new Runnable() {
		  public void run() {
   			setupUi();
    	}
  	}, 10);
		
		Logger.log(tag, "OnCreate End");
	}
  
	/**
	 * Builds the whole screen once. Later steps depend on earlier ones: metrics before scaling and
	 * ad sizing, settings before layout choices, Deck and Solver before the game is loaded or
	 * dealt, and the first onResumeHelper only after all views exist.
	 */
	final void setupUi() {
		Logger.log(tag, "OnCreateHelper Start");
		setContentView(R.layout.front);
		// Disable the finalizer watchdog so slow finalizers do not kill the app
		try {
			// Uses reflection to raise the finalizer time limit to Long.MAX_VALUE. On a runtime
			// without this field the failure is logged and setup goes on.
			Class<?> c=Class.forName("java.lang.Daemons");
			Field MAX_FINALIZE_NANOS=c.getDeclaredField("MAX_FINALIZE_NANOS");
			MAX_FINALIZE_NANOS.setAccessible(true);
			MAX_FINALIZE_NANOS.set(null, Long.MAX_VALUE);
		} catch (Exception | Error e) { Logger.error(tag, "OnCreateHelper() GC catcher 1", e); }
		try {
			// Uses reflection to stop the finalizer watchdog daemon itself. Any Throwable is
			// caught, so a runtime without these members simply skips this step.
			Class<?> innerClass=Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
			Method stop=innerClass.getSuperclass().getDeclaredMethod("stop");
			stop.setAccessible(true);
			Field INSTANCE=innerClass.getDeclaredField("INSTANCE");
			INSTANCE.setAccessible(true);
			Object watchdog=INSTANCE.get(null);
			stop.invoke(watchdog);
		} catch (Throwable e) { Logger.error(tag, "OnCreateHelper() GC catcher 2", e); }

		// With auto-rotate on, either landscape direction is allowed; otherwise the screen is
		// fixed to one landscape direction.
		if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)==1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
 		if (Common.isKitKatOrLater()) {
 			try { this.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS); }
 			catch (Exception | Error e) { Logger.error(tag, "OnCreateHelper() Immersion", e); }
			}

  	displayMetrics = new DisplayMetrics();
  	// getRealMetrics includes the system bar area, which matters with immersive mode on. Older
  	// APIs, or a failure, fall back to getMetrics.
  	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try { getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics); }
	  	catch (Exception | Error e) { Logger.error(tag, "onCreateHelper() Displaysize", e); getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); }
  	} else getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
  	
    Common.screenWidth = displayMetrics.widthPixels;	//need actual pixels, not scaled or DIP
    Common.screenHeight = displayMetrics.heightPixels;
    // screenWidthDp drives the banner size below.
    Common.screenHeightDp = displayMetrics.heightPixels / displayMetrics.density;
    // For example, 1920 px wide at density 2.0 gives 960 dp, which selects FULL_BANNER below.
    Common.screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;

		// The database is opened before settings and sounds are loaded.
		GameDatabase.instance = new GameDatabase(getApplicationContext());
		Common.instance.loadSettings();
		Common.instance.loadSounds();
	  scoreLayout=(LinearLayout)findViewById(R.id.llFrScore);
	  gameOverLayout=(RelativeLayout)findViewById(R.id.rlGameOver);
	  // When the store is not used, the helper is still created, but with GpsHelper.disabled set.
	  if (!Common.instance.useGooglePlayStore) GpsHelper.disabled=true;
	  getGpsHelper();
		gpsHelper.setListener(this);
		
		//calculate scale
  	Common.rawSizeAv=(int)(Common.screenHeight/320f*480f);
    if (Common.rawSizeAv>Common.screenWidth) {
    	Float pphRatio=(float)(Common.rawSizeAv-Common.screenWidth)/(Common.screenWidth);
    	pphRatio=pphRatio*8*.6f;
    	if (pphRatio<0.62f) { Common.baseScale=4.6f+pphRatio; Common.rawSizeAv = Common.screenWidth; Background.maxZ=3f; }
    }
    menuBacking=(LinearLayout)findViewById(R.id.llFrontMenuBacking);
    // Tablets lay the menu items out in a row; phones stack them vertically.
    if (Common.isTablet()) menuBacking.setOrientation(LinearLayout.HORIZONTAL);
    else menuBacking.setOrientation(LinearLayout.VERTICAL);
    subMenuLayout=(LinearLayout)findViewById(R.id.llFrSubMenu);
    solutionButton=(Button)findViewById(R.id.miFrSolution);
  	newGameButton=(Button)findViewById(R.id.miFrNewGame);
  	newGameButton.setOnClickListener(menuClickListener);
		findViewById(R.id.miFrCurrentGame).setOnClickListener(menuClickListener);
		findViewById(R.id.miFrUndoSubMenu).setOnClickListener(menuClickListener);
		findViewById(R.id.miFrUndoAllSubMenu).setOnClickListener(menuClickListener);
		findViewById(R.id.miFrRedoSubMenu).setOnClickListener(menuClickListener);
		findViewById(R.id.miFrRedoAllSubMenu).setOnClickListener(menuClickListener);
		solutionButton.setOnClickListener(menuClickListener);
		findViewById(R.id.miFrScores).setOnClickListener(menuClickListener);
		findViewById(R.id.miFrOptions).setOnClickListener(menuClickListener);
		findViewById(R.id.miFrHelp).setOnClickListener(menuClickListener);
		findViewById(R.id.miFrAbout).setOnClickListener(menuClickListener);
		findViewById(R.id.miFrAbout).setOnLongClickListener(iconLongClickListener);
		findViewById(R.id.miFrGPS_LB).setOnClickListener(menuClickListener);
		findViewById(R.id.miFrGPSAch).setOnClickListener(menuClickListener);
		quitButton=(Button)findViewById(R.id.miFrQuit);
		quitButton.setOnClickListener(menuClickListener);
		new AnalyticsTracker();
    frontLayout=(RelativeLayout)findViewById(R.id.rlFrontLayout);
    frontLayout.setOnClickListener(new FrontActionClickListener(this));
		RelativeLayout.LayoutParams relParams=(RelativeLayout.LayoutParams)frontLayout.getLayoutParams();
		Logger.log(tag, "adMobBannerSize = AdSize.BANNER");
		// The banner slot is chosen by screen width in dp: below 728 a BANNER in a 330x60 dp
		// container, from 728 a FULL_BANNER in 478x70, and from 1080 a LEADERBOARD in 738x100. The
		// second check overrides the first, so a 1100 dp screen ends at LEADERBOARD.
		adMobBannerSize=AdSize.BANNER;
		int adWidth=(int)(330*displayMetrics.density), adHeight=(int)(60*displayMetrics.density);
		if (Common.screenWidthDp>=728) {
			Logger.log(tag, "adMobBannerSize = AdSize.FULL_BANNER");
			adMobBannerSize=AdSize.FULL_BANNER;
			adWidth=(int)(478*displayMetrics.density);
    	adHeight=(int)(70*displayMetrics.density);
		}
		if (Common.screenWidthDp>=1080) {
			Logger.log(tag, "AdSize.LEADERBOARD");
			adMobBannerSize=AdSize.LEADERBOARD;
			adWidth=(int)(738*displayMetrics.density);
    	adHeight=(int)(100*displayMetrics.density);
		}
    relParams.width=adWidth;
    relParams.height=adHeight;
		frontLayout.setLayoutParams(relParams);  
		// Both branches schedule the ad check. Without a pro store URL the banner is hidden first.
		if (!AnalyticsTracker.hasProStoreUrl()) { Logger.log(tag, "if (!Internet.hasPro()) setAdVisible(false);"); setAdVisible(false); scheduleAdCheck(); }
		else scheduleAdCheck();
    
		// Shows a loading toast only when the current face setting is 3.
		if (Common.instance.getCurrentFace()==3) Toast.makeText(this, R.string.front_Loading, Toast.LENGTH_LONG).show();
		CardImages.reload();
    
		glSurfaceView = (GLSurfaceView)findViewById(R.id.glFrSurfaceView);
		// NoOp.init runs only on Jelly Bean or later.
		if (Common.isJellyBeanOrLater()) NoOp.init();
		// The renderer is attached before the touch listener, and the listener uses this.renderer
		// from then on.
		renderer = new GameRenderer();
		glSurfaceView.setRenderer(renderer);
		glSurfaceView.setOnTouchListener(boardTouchListener);
    // setupButton may return null. Both floating buttons start hidden until updateNewGameButtons
    // decides otherwise.
    floatNewGame=Common.instance.setupButton(R.id.bFrNewGame, iconClickListener);
    if (floatNewGame!=null) floatNewGame.setVisibility(View.GONE);
    floatReplay=Common.instance.setupButton(R.id.bFrReplay, iconClickListener);
    if (floatReplay!=null) floatReplay.setVisibility(View.GONE);
    scoreLayout.setOnLongClickListener(iconLongClickListener);
    scoreText=(TextView)findViewById(R.id.tvFrScore);
    scoreLabel=(TextView)findViewById(R.id.tvFrScoreLabel);
    menuIcon=(ImageView)findViewById(R.id.ivFrMenu);
    menuIcon.setOnClickListener(iconClickListener);
    menuIcon.setOnLongClickListener(iconLongClickListener);
    soundIcon=(ImageView)findViewById(R.id.ivFrSound);
    soundIcon.setOnClickListener(iconClickListener);
    soundIcon.setOnLongClickListener(iconLongClickListener);
    hintIcon=(ImageView)findViewById(R.id.ivFrHint);
    hintIcon.setOnClickListener(iconClickListener);
    hintIcon.setOnLongClickListener(iconLongClickListener);
    undoIcon=(ImageView)findViewById(R.id.ivFrUndo);
    undoIcon.setOnClickListener(iconClickListener);
    undoIcon.setOnLongClickListener(iconLongClickListener);
    redoIcon=(ImageView)findViewById(R.id.ivFrRedo);
    redoIcon.setOnClickListener(iconClickListener);
    redoIcon.setOnLongClickListener(iconLongClickListener);
		// Deck and Solver are created before the load-or-deal step below, which works through
		// Deck.instance.
		new Deck(); new Solver();
  	// A true integrity result, or a failed load, deals a fresh game. A loaded game that is already
  	// won restarts its win animation.
  	if ((Scores.checkIntegrity())) onNewGame();
    else if (!Common.instance.loadSavedGame()) onNewGame();
		else if (Deck.instance.gameWon) Deck.instance.startWinAnimation();
		Common.instance.addScore(0);
		WindowManager.LayoutParams lp=getWindow().getAttributes();
		// Lets the window extend into the screen edges along with the immersive flags.
		lp.flags|=WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		getWindow().setAttributes(lp);
		checkWhatsNew();
		// The first onResume came before helperInitialized was set and skipped onResumeHelper, so
		// it is called here once instead.
		onResumeHelper();
		OrientationEventListener orientationEventListener = new OrientationListener(this, this);
		// The listener is enabled only when the device can report orientation.
		if (orientationEventListener.canDetectOrientation()) orientationEventListener.enable();
		helperInitialized=true;
		Logger.log(tag, "OnCreateHelper End");
	}

  @Override
	protected void onStart() {
  	super.onStart();
    Logger.log(tag, "onStart Start");
  	// Marks the start of a visible session; onStop adds the elapsed time to absoluteTime.
  	Common.instance.startTime=SystemClock.uptimeMillis();
    Logger.log(tag, "onStart End");
  }
  @Override
	public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus && Common.isKitKatOrLater()) try { this.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS); }
	  catch (Exception | Error e) { Logger.error(tag, "onWindowFocusChanged()", e); }
  }
  @Override
	protected void onStop() {
  	super.onStop();
    Logger.log(tag, "onStop Start");
  	AnalyticsTracker.stopSession();
  	// The startTime guard means a second onStop without an onStart in between adds nothing,
  	// because startTime is already 0.
  	if (Common.instance.startTime!=0) Common.instance.absoluteTime+=SystemClock.uptimeMillis()-Common.instance.startTime;
  	Common.instance.startTime=0;
    Logger.log(tag, "onStop End");
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    Logger.log(tag, "OnPause Start");
  	// Nothing is saved if the shared singletons were never created.
  	if (Common.instance==null || Deck.instance==null) return;
  	renderer.pendingCount=0;
		// Stops the clock refresh while paused; startRefresh posts it again on resume.
		if (mainHandler!=null) mainHandler.removeCallbacks(refreshTask);
		// Play time grows only while no animation is running and not in multiplayer. The span
		// added is measured from resumeTime, which onResumeHelper sets.
		try { if ((Deck.instance.busyCount==0) && (!Common.multiPlayerMode)) { Common.instance.timePlayedSoFar += (SystemClock.uptimeMillis() - resumeTime); Common.instance.settingsDirty=true; } }
		catch (Exception | Error e) { Logger.error(tag, "onPause() 1", e); }
		(new PauseTask(this)).run();
		paused=true;
  	// Settings and game state are saved on every pause, since onStop and onDestroy do not save
  	// them.
  	Common.instance.saveSettings();
  	Common.instance.flushGameState();
		AnalyticsTracker.sendPendingView();
    Logger.log(tag, "OnPause Stop");
  }

  @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
  	// These three keys are read back at the start of onCreate.
  	savedInstanceState.putLong("AdBannerHideTime", bannerHideTime);
  	savedInstanceState.putLong("AdInterHideTime", interHideTime);
  	savedInstanceState.putInt("SaveVolume", savedVolume);
  	// Always call the superclass so it can save the view hierarchy state
  	super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
  	super.onActivityResult(requestCode, resultCode, intent);
  	// Forwards activity results to the helper, so sign-in resolution screens can finish.
  	if (gpsHelper!=null) gpsHelper.handleActivityResult(requestCode, resultCode, intent);
  }
	@Override protected void onDestroy() {
  	Logger.log(tag, "onDestroy Start");
  	// The volume is restored before the guarded block, so a failure there cannot skip it.
  	restoreMediaVolume();
  	try {
  		AnalyticsTracker.sendPendingView();
  	if (gpsHelper!=null) { gpsHelper.release(); }
  	if (glSurfaceView!=null) glSurfaceView.onPause();
  	paused=true;
  	if (Solver.instance!=null) Solver.instance.closeDb();
  	GameDatabase.instance.closeDatabase();
		} catch (Exception | Error e) {
			Logger.error(tag, "OnDestroy()", e);
		}
    super.onDestroy();
    Logger.log(tag, "OnDestroy End");
  	// Ends the whole process after cleanup, so static state such as instance and refreshTask does
  	// not outlive the activity.
  	System.exit(0);
	}

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
  	super.onConfigurationChanged(newConfig);
    Logger.log(tag, "Config changed");
	  // A positive idleFrames count is set back to 0 here and in several input paths below.
	  // Negative values, such as the -30 set on resume, are left alone.
	  if (renderer!=null) try { if (renderer.idleFrames>0) renderer.idleFrames = 0; } catch (Exception | Error e) { Logger.error(tag, "onConfigurationChanged()", e); }
  }

	@Override
	protected void onResume() {
		super.onResume();
		// Many methods post UI work through Common.currentActivity, so it has to point at this
		// activity again before anything else runs.
		Common.currentActivity=this;
		Front.backgrounded=false;
		paused=false;
		if (helperInitialized) onResumeHelper();
  }

  /**
   * Reapplies user settings to the screen on every resume: it reloads the card graphics, positions
   * and sizes the overlay icons and score box, sets ad visibility, handles automatic Play Games
   * sign-in, restarts the clock, and posts a ResumeTask.
   */
  private void onResumeHelper() {
    Logger.log(tag, "OnResumeHelper Start");
    AnalyticsTracker.sendPendingHit();
 		restoreMediaVolume();
  	// Set to -30 on every resume; later input paths reset only positive values.
  	renderer.idleFrames=-30;
  	if (firstResume) { firstResume=false; Deck.instance.refreshStock(); }
  	else if (Deck.instance!=null) {
      // needsReload is consumed here: the deck image set is reloaded and reapplied before the
      // bitmaps are rebuilt.
      if (needsReload) { needsReload=false; CardImages.loadDeckSet(); Deck.instance.resetCardImages(); }
      Deck.instance.reloadBitmaps(true);
      renderer.reset();
  		Deck.instance.cardAnimator.refreshTexture();
  		}
  	setMenuVisible(false);
    updateNewGameLabel();
 		glSurfaceView.requestFocus();
  	glSurfaceView.bringToFront();
  	gameOverLayout.bringToFront();
  	if (gameOverLayout!=null) {
			RelativeLayout.LayoutParams relParams=(RelativeLayout.LayoutParams)gameOverLayout.getLayoutParams();
   		// addRule with 0 removes an earlier alignment first, so switching deckOnRight does not
   		// leave both sides set.
   		relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0); 
 			if (Common.instance.deckOnRight) relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			gameOverLayout.setLayoutParams(relParams);
  	}
  	// Maps the opacity setting linearly: frontAlpha 5 gives 0.60 and frontAlpha 10 gives 1.00.
  	float buttonAlpha=Common.instance.frontAlpha*0.08f+0.20f;
		if (displayMetrics==null) displayMetrics=new DisplayMetrics();
    displayMetrics.setTo(getResources().getDisplayMetrics());
		// Icon side in dp is (frontButtonsSize-5)*5+50. For example, size 7 gives 60 dp, which at
		// density 2.0 is (int)(120+0.5) = 120 px; the +0.5 rounds to the nearest pixel.
		int buttonSize=(Common.instance.frontButtonsSize-5)*5;
		int thumbnailSquare=(int)((buttonSize+50)*displayMetrics.density+0.5f);
		if (this.menuIcon!=null) {
	 		this.menuIcon.setAlpha(buttonAlpha);
			RelativeLayout.LayoutParams relParams=(RelativeLayout.LayoutParams)this.menuIcon.getLayoutParams();
    	// The menu, sound and hint icons go on the side opposite the deck.
    	relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
   		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
   		if (Common.instance.deckOnRight) relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
   		else relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
 			relParams.width=thumbnailSquare;
 			relParams.height=thumbnailSquare;
   		this.menuIcon.setLayoutParams(relParams);
   		this.menuIcon.bringToFront();
		}
		if (this.soundIcon!=null) {
   		this.soundIcon.setAlpha(buttonAlpha);
			RelativeLayout.LayoutParams relParams=(RelativeLayout.LayoutParams)this.soundIcon.getLayoutParams();
    	relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
   		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
   		if (Common.instance.deckOnRight) relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
   		else relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relParams.width=thumbnailSquare;
			relParams.height=thumbnailSquare;
   		this.soundIcon.setLayoutParams(relParams);
   		this.soundIcon.bringToFront();
   		updateSoundIcon();
		}
		if (this.hintIcon!=null) {
   		this.hintIcon.setAlpha(buttonAlpha);
			RelativeLayout.LayoutParams relParams=(RelativeLayout.LayoutParams)this.hintIcon.getLayoutParams();
    	relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
   		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
   		if (Common.instance.deckOnRight) relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
   		else relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relParams.width=thumbnailSquare;
			relParams.height=thumbnailSquare;
   		this.hintIcon.setLayoutParams(relParams);
   		this.hintIcon.bringToFront();
		}
		// Undo and redo are wider than they are tall. With buttonSize 10 they are 90x65 dp.
		int narrowThumbWidth=(int)((buttonSize+80)*displayMetrics.density+0.5f);
		int narrowThumbHeight=(int)((buttonSize+55)*displayMetrics.density+0.5f);
		if (this.undoIcon!=null) {
   		this.undoIcon.setAlpha(buttonAlpha);
			RelativeLayout.LayoutParams relParams=(RelativeLayout.LayoutParams)this.undoIcon.getLayoutParams();
    	// Undo is pinned to the right only when it is shown alone; otherwise the right rule is
    	// removed.
    	if (Common.instance.showUndoButton && !Common.instance.showRedoButton) relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	else relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			relParams.width=narrowThumbWidth;
			relParams.height=narrowThumbHeight;
   		this.undoIcon.setLayoutParams(relParams);
   		this.undoIcon.bringToFront();
			this.undoIcon.setVisibility(Common.instance.showUndoButton?View.VISIBLE:View.GONE);
		}
		if (this.redoIcon!=null) {
   		this.redoIcon.setAlpha(buttonAlpha);
			RelativeLayout.LayoutParams relParams=(RelativeLayout.LayoutParams)this.redoIcon.getLayoutParams();
			relParams.width=narrowThumbWidth;
			relParams.height=narrowThumbHeight;
   		this.redoIcon.setLayoutParams(relParams);
   		this.redoIcon.bringToFront();
			this.redoIcon.setVisibility(Common.instance.showRedoButton?View.VISIBLE:View.GONE);
		}
		// For example, frontButtonsSize 7 gives (7+3)*2 = 20 dip plus the screen-scaled extra.
		int scoreFontSize=(Common.instance.frontButtonsSize+3)*2+Common.scaleForScreen(3);
		if (scoreLayout!=null && scoreLabel!=null && scoreText!=null) {
			scoreLayout.setAlpha(buttonAlpha);
			scoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scoreFontSize);
			scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scoreFontSize);
			RelativeLayout.LayoutParams relParams=(RelativeLayout.LayoutParams)scoreLayout.getLayoutParams();
			// With neither undo nor redo shown, the score sits 5 dp above the bottom; otherwise it
			// is lifted by the undo/redo icon height so they do not overlap.
			if (!Common.instance.showUndoButton && !Common.instance.showRedoButton) relParams.bottomMargin=(int)(displayMetrics.density*5f+0.5f);
			else relParams.bottomMargin=narrowThumbHeight;
   		scoreLayout.setLayoutParams(relParams);
   		scoreLayout.bringToFront();
   		if (Common.instance.frameScore) scoreLayout.setBackgroundResource(R.drawable.btn_round_score);
   		else scoreLayout.setBackgroundResource(0);
		}
  	runOnUiThread(new ButtonVisibilityTask(this));
  	if (frontLayout!=null) frontLayout.bringToFront();
  	// Pro always hides the banner; otherwise the deck decides first and updateAdVisibility then
  	// applies the hide window. For pro, its show request is dropped in setAdVisible.
  	if (Common.proVersion) { Logger.log(tag, "if (Common.ProStyle) setAdVisible(false);"); setAdVisible(false); }
		else Deck.instance.updateAdVisibility();
  	updateAdVisibility();
		if (glSurfaceView!=null) glSurfaceView.requestFocus();
  	if (Deck.instance.gameWon) Deck.instance.startWinAnimation();
  	checkScoringChange();
  	Common.instance.addScore(0);
  	// With store use on, sign-in is attempted only if not signed in and no earlier attempt failed.
  	// With store use off, an active session is signed out and a toast is shown.
  	if (gpsHelper!=null) {
  		if (Common.instance.useGooglePlayStore) {
  			if (!gpsHelper.isSignedIn() && !signInFailed) checkGpsSignIn();
  		} else if (gpsHelper.isSignedIn()) {
  			gpsHelper.signOut();
  			Common.instance.showShortToastRes(R.string.front_menu_GPS_Out);
  		}
  	}
	  // Keep-screen-on is set 100 ms later rather than during the resume itself.
	  if (renderer!=null) new Handler().postDelayed(new Runnable() { public void run() { if (renderer!=null) glSurfaceView.setKeepScreenOn(true); } }, 100);
  	// Starts the play-time span that onPause and accumulateTime measure.
  	resumeTime=SystemClock.uptimeMillis();
  	startRefresh(false);
  	Deck.instance.clearHint();
  	updateNewGameButtons();
  	resumePending=true;
  	// resumePending is raised before posting, so the ResumeTask finds it set when it runs after
  	// this callback returns.
  	mainHandler.post(new ResumeTask(this));
    Logger.log(tag, "OnResumeHelper End");
	}
  
	/**
	 * With forceClear, the play timer restarts from zero and the settings are marked for saving.
	 * In multiplayer the shared start time resets only once a deal is under way (dealState > 0).
	 * In every case the shared clock task is posted.
	 */
	public void startRefresh(boolean forceClear) {
		if (forceClear) {
			resumeTime=SystemClock.uptimeMillis();
  		Common.instance.timePlayedSoFar=0;
			if (Common.multiPlayerMode && Deck.instance.dealState>0) Common.multiPlayerStartTime=System.currentTimeMillis();
  		Common.instance.settingsDirty=true;
  		}
  	if (refreshTask==null) refreshTask = new ClockTask(this);
  	// The label is set back to "Score" when no timer is counting.
  	if (!Common.multiPlayerMode && !Common.instance.timerRunning) setScoreLabelRes(R.string.front_Score);
  	mainHandler.post(refreshTask);
  }

  public void setScoreBoxVisibility() {
  	if (scoreLayout==null) return;
  	try {
  		// The box is hidden only for scoring mode 0 in single-player; multiplayer always shows it.
  		boolean isVisible=!(Common.instance.scoringMode==0 && !Common.multiPlayerMode);
  		scoreLayout.setVisibility(isVisible?View.VISIBLE:View.GONE);
    	} catch (Exception | Error e) { Logger.error(tag, "SetScoreBoxVisibility()", e); }
	}
	
	void setScoreLabelRes(int messageId) {
		if (scoreLabel==null) return;
		// Can be called from any thread, because runOnUiThread posts the change to the UI thread
		// when needed.
		Common.currentActivity.runOnUiThread(new SetTextResTask(this, messageId));
		}

	void setScoreLabel(String message) {
		if (scoreLabel==null) return;
		Common.currentActivity.runOnUiThread(new SetTextTask(this, message));
		}

	public void updateScoreValue() {
		if (scoreText==null) return;
		// Skipped in the same case that setScoreBoxVisibility hides the box.
		if (Common.instance.scoringMode==0 && !Common.multiPlayerMode) return;
		Common.currentActivity.runOnUiThread(new ScoreTextTask(this));
	}
	
  public void startScorePulse() {
  	if (scoreText!=null && scoreLabel!=null) {
  		// Each view loads its own Animation instance from R.anim.pulse.
  		scoreText.setAnimation(AnimationUtils.loadAnimation(instance, R.anim.pulse));
  		scoreLabel.setAnimation(AnimationUtils.loadAnimation(instance, R.anim.pulse));
  	}
  }

  /**
   * Three cases: an invalid timer zeroes the time; multiplayer uses wall-clock time since the
   * shared start; single-player adds the uptime since resumeTime and submits a possible best time.
   */
  public void accumulateTime() {
  	if (Common.instance.timerInvalid) Common.instance.timePlayedSoFar=0;
  	else if (Common.multiPlayerMode) Common.instance.timePlayedSoFar=System.currentTimeMillis()-Common.multiPlayerStartTime;
  	else { Common.instance.timePlayedSoFar += (SystemClock.uptimeMillis() - resumeTime); Scores.submitBestTime(); }
  }

	/**
	 * Runs only after the scoring method changed. It resets the score and streak, then deals a new
	 * game from the starting score. In mode 2 that start is the cumulative Vegas score or the
	 * start score, and onNewGame then subtracts 52, so a start of S begins at S-52.
	 */
	final void checkScoringChange() {
		if (!Common.instance.scoringChanged) return;
		Common.instance.showLongToastIfActive(getText(R.string.Scoring_method_changed));
		int initialScore=Common.instance.scoringMode==2?(Common.instance.vegasCumulative?Common.instance.vegasCumulativeScore:Common.instance.vegasStartScore):0;
		Common.instance.resetScore();
		Scores.clearStreak();
		Deck.instance.gameWon=true;
		Common.instance.setScore(initialScore);
		onNewGame();
		// This is cleared only after onNewGame, so that deal neither records the game nor saves to Google Play.
		Common.instance.scoringChanged=false;
		// Recording is allowed again once the forced deal is done.
		Scores.suppressRecording=false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { backPressStart=0; searchPressStart=0; return false; }
	/**
	 * A first back press opens the menu with Quit focused. With the menu already open, the task
	 * goes to the background; if that throws, the activity finishes and the process exits.
	 */
	private void handleBackPress() { if (!isMenuVisible()) { setMenuVisible(true); quitButton.setFocusableInTouchMode(true); quitButton.requestFocus(); }
	else try { moveTaskToBack(true); } catch (Exception | Error e) { Logger.error(tag, "checkForBackClosesApp()", e); finish(); System.exit(0); } }
	private void updateNewGameLabel() { if (newGameButton==null) return; newGameButton.setText(Common.multiPlayerMode?R.string.front_Finish:R.string.front_menu_New_Game); }

	/**
	 * Always hides the submenu. On hide, full screen comes back one second later only if the menu
	 * has not reopened meanwhile: the fullscreen flag before Ice Cream Sandwich, immersive on
	 * KitKat and later, and low-profile in between.
	 */
	final void setMenuVisible(boolean visible) {
		if (menuBacking==null) return;
		if (renderer!=null && renderer.idleFrames>0) renderer.idleFrames = 0;
		menuBacking.setVisibility(visible?View.VISIBLE:View.GONE);
		subMenuLayout.setVisibility(View.GONE);
		if (visible) { menuBacking.bringToFront(); subMenuLayout.bringToFront(); getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); }
		else new Handler().postDelayed(new Runnable() { public void run() { if (!isMenuVisible()) if (Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); else try { getWindow().getDecorView().setSystemUiVisibility(Common.isKitKatOrLater()?IMMERSIVE_FLAGS:View.SYSTEM_UI_FLAG_LOW_PROFILE); } catch (Exception | Error e) { Logger.error(tag, "setMenuVisible()", e); } } }, 1000);
	}
	final boolean isMenuVisible() { return (menuBacking!=null && menuBacking.getVisibility()==View.VISIBLE); }
  
	@Override
	//When a hardware key is pressed 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		checkScoringChange();
		if (keyCode==KeyEvent.KEYCODE_MENU && event.getRepeatCount()==0) {
			// After a long-press undo, the next menu key is swallowed once.
			if (menuBackPending) { menuBackPending=false; return true; }
			// Menu toggles the menu: it closes the menu if it is open with Quit focused, and
			// otherwise opens it without giving Quit touch focus.
			if (isMenuVisible() && quitButton.hasFocus()) { setMenuVisible(false); return true; }
    	quitButton.setFocusableInTouchMode(false);
	  	Logger.log(tag, "Back check menu");
			setMenuVisible(true);
    	return true;
    }
		if (keyCode==KeyEvent.KEYCODE_BACK && isMenuVisible()) {
			// Back with Quit focused while the menu is open sends the task to the background
			// through handleBackPress; the menu is closed either way.
			if (quitButton.hasFocus()) handleBackPress();
      setMenuVisible(false);
  		return true;
		}
  	if (Common.instance.swallowKey) {
		 // While swallowKey is set, the first key is eaten and the second clears swallowKey and
		 // goes on; any key that gets past here resets pendingMenuTap.
		 if (!pendingMenuTap) { pendingMenuTap=true; return true; } else Common.instance.swallowKey=false;
  	} pendingMenuTap=false;
    // While the deck is updating, every other key is swallowed, because each swallowed press lets
    // the next one through.
    if (Deck.instance.isUpdating() && !pendingExitTap) { pendingExitTap=true; return true; } pendingExitTap=false;
  	if (renderer.idleFrames>0) renderer.idleFrames = 0;
    if (keyCode==KeyEvent.KEYCODE_BACK) {
    	// During a deal or animation, back only toggles the menu. When idle, a tap undoes one
    	// move, or opens the menu if there is no history, and holding past 700 ms runs a full
    	// undo. For example, a repeat arriving 750 ms after the first press triggers it once,
    	// because backPressStart is then zeroed.
    	if (Deck.instance.dealState!=0 || Deck.instance.busyCount!=0) handleBackPress();
    	else {
	    	if (event.getRepeatCount()==0) {
		    	backPressStart=SystemClock.uptimeMillis();
		      Logger.log(tag, "Back check first");
	    		if (Deck.instance.hasUndoHistory()) Deck.instance.undo(true);
	    		else handleBackPress();
	    	} else if (backPressStart!=0) {
    			Logger.log(tag, "Back check "+event.getRepeatCount()+" "+(SystemClock.uptimeMillis()-backPressStart));
	    		if ((backPressStart+700) < SystemClock.uptimeMillis()) {
      			backPressStart=0;
      			Logger.log(tag, "Back check done");
      			menuBackPending=true;
	    			undoMove();
	    		}
	    	}
    	}
      return true;
    }
		// Search closes an open menu. A tap redoes a move when idle. Holding past 1000 ms with
		// undo history shows a toast and goes to handleSolutionRequest.
		if (keyCode==KeyEvent.KEYCODE_SEARCH) {
    	if (isMenuVisible()) { setMenuVisible(false); return true; }
	    if (event.getRepeatCount()==0) {
	    	searchPressStart=SystemClock.uptimeMillis();
	    	if (Deck.instance.dealState==0 && Deck.instance.busyCount==0) Deck.instance.redo(true);
	    } else if (searchPressStart!=0) {
	    	if ((searchPressStart+1000) < SystemClock.uptimeMillis()) {
	    		searchPressStart=0;
	    		if (Deck.instance.hasUndoHistory()) {
	    			Common.instance.showShortToastIfActive(Common.instance.getText(R.string.front_menu_New_Game));
	    			handleSolutionRequest();
	    		}
	    	}
	    }
    	return true;
    }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The pending flag is cleared first, so an unavailable service or an error drops the request
	 * instead of repeating it. The score is posted before the board opens.
	 */
	final void showLeaderboard() {
		showLeaderboardPending=false;
		try {
			if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)!=ConnectionResult.SUCCESS) return;
			Common.instance.postGooglePlayStoreScore();
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), Common.instance.getLeaderboardId()), 0);
		} catch (Exception | Error e) { Logger.error(tag, "showLeaderboard()", e); }
	}

	final void showAchievements() {
		showAchievementsPending=false;
		try {
			if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)!=ConnectionResult.SUCCESS) return;
			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 0);
		} catch (Exception | Error e) { Logger.error(tag, "showAchievements()", e); }
	}
	
	/**
	 * Returns false when there is no helper, and also when the store is not allowed, which turns
	 * the setting off and refreshes the menu. Otherwise it turns the setting on, starts sign-in
	 * unless one is signed in or under way, and returns true.
	 */
	public boolean checkGpsSignIn() {
		try {
			if (gpsHelper==null) return false;
			if (!Common.isStoreAllowed()) { Common.instance.useGooglePlayStore=false; Common.instance.settingsDirty=true; onCleared(); Logger.log(tag, "No GPS Support"); return false; }
			Common.instance.useGooglePlayStore=true;
			Common.instance.settingsDirty=true;
	  	if (!gpsHelper.isSignedIn() && !gpsHelper.isSigningIn()) {
	  		gpsHelper.startSignIn();
	    	Logger.log(tag, "Attempt GPS SignIn");
	  	}
			return true;
		} catch (Exception | Error e) { Logger.error(tag, "CheckGooglePlayStoreSignIn()", e); return false; }
	}

	final void updateSoundIcon() {
		if (soundIcon==null) return;
		if (Common.instance.soundEnabled) soundIcon.setImageResource(R.drawable.fr_soundon);
		else soundIcon.setImageResource(R.drawable.fr_soundoff);
	}
	final void updateNewGameButtons() {
		// Does nothing until both floating buttons exist.
		if (floatNewGame==null || floatReplay==null) return;
  	Common.currentActivity.runOnUiThread(new FrontButtonVisibilityRunnable(this));
	}
	/**
	 * Runs a full undo only with history and outside multiplayer, clearing touch tracking and the
	 * selection first.
	 */
	final void undoMove() {
  	if (Deck.instance.hasUndoHistory() && !Common.multiPlayerMode) {
  		Common.instance.showShortToastIfActive(Common.instance.getText(R.string.front_Undo));
  		pauseBriefly();
  		trackingTouch=false;
  		Deck.instance.clearSelection();
  		Deck.instance.fullUndo(false);
	    if (renderer.idleFrames>0) renderer.idleFrames = 0;
  	}
	}

	/**
	 * The order matters. wasBusy is read before dealing, the score is charged or reset before the
	 * deal, and the clock restarts after it. Mode 2 charges 52 points per deal and mode 1 starts
	 * each game from zero.
	 */
	public void onNewGame() {
		if (floatNewGame!=null) floatNewGame.setVisibility(View.GONE);
		if (floatReplay!=null) floatReplay.setVisibility(View.GONE);
		// This is captured before dealCards. A game started while busy is not recorded as new.
		boolean wasBusy=Deck.instance.busyCount>0;
		if (Common.instance.scoringMode==2) Common.instance.addScore(-52);
		if (Common.instance.scoringMode==1) Common.instance.resetScore();
		Deck.instance.gameWon=false;
		AnalyticsTracker.trackNewGame();
		pauseBriefly();
		trackingTouch=false;
		Deck.instance.clearSelection();
		if (renderer.idleFrames>0) renderer.idleFrames = 0;
		Deck.instance.dealCards();
		// The timer is marked valid again only after the deal, and startRefresh(true) then zeroes
		// the play time.
		Common.instance.timerInvalid=false;
		startRefresh(true);
		if (!Common.multiPlayerMode) {
			if (!wasBusy) Scores.recordGame(true);
			// No Play Games save happens while scoringChanged is set; checkScoringChange clears it
			// only after its forced deal.
			if (Common.instance.useGooglePlayStore && !Common.instance.scoringChanged) Common.instance.saveScoreToGooglePlay();
			// Interstitials are requested only for adSetting 1, the same value
			// isInterstitialHidden requires.
			if (Common.instance.adSetting==1) showInterstitialAd();
		}
	}
	
	/**
	 * Goes straight to a new game if the deck is busy, winnable deals are off, the solution was
	 * paid for, or the question is set to be skipped; the toast appears only when the deck is
	 * idle. Otherwise it shows a three-button dialog identified by "adSolutionAsk".
	 */
	final void handleSolutionRequest() {
  	if (Deck.instance.busyCount>0 || !Common.instance.winnableGames ||Solver.instance.solutionPaid || Common.instance.skipWinnableQuestion) {
  		if (Deck.instance.busyCount==0) Common.instance.showShortToastIfActive(Common.instance.getText(R.string.front_menu_New_Game));
	  	onNewGame();
  		return;
  	}
  	String title=Common.instance.getText(R.string.front_menu_Solution).toString();
  	CharSequence message=Common.instance.getText(R.string.front_menu_Solution_Ask_Pro);
  	String yesButton=Common.instance.getText(R.string.Yes).toString();
  	String skipButton=Common.instance.getText(R.string.front_menu_Skip).toString();
  	String noButton=Common.instance.getText(R.string.No).toString();
  	Common.instance.showDialog(title, message, yesButton, skipButton, "adSolutionAsk", noButton);
	}

	final void pauseBriefly() {
		// Sleeps 1 ms on the calling thread; an interrupt is only logged.
		try { Thread.sleep(1); }
  	catch (Exception | Error e) { Logger.error(tag, "pause()", e); }
	}
	
	public void setAutoPlayActive(boolean active) {
		// Nothing is posted when the state does not change.
		if (autoPlayActive==active) return;
		autoPlayActive=active;
		Common.currentActivity.runOnUiThread(new FrontKeepScreenOnRunnable(this));
	}

	/**
	 * For example, hidden at 100000 ms uptime, the banner is still hidden at 120000. At 131000 the
	 * window is over and bannerHideTime goes back to 0. Any adSetting other than 0 hides the
	 * banner regardless of the timer.
	 */
	private boolean isBannerHidden() {
		boolean stillHideBanner=bannerHideTime+30000>SystemClock.uptimeMillis();
  	if (!stillHideBanner && bannerHideTime>0) bannerHideTime=0;
		return (Common.instance.adSetting!=0) || stillHideBanner;
	}
	
	final boolean isInterstitialHidden() {
		// Remaining time is interHideTime+120000-now. For example, set at 50000 and checked at
		// 110000, 60000 ms remain and the ad stays hidden. An interstitial is allowed only with
		// adSetting 1 after the window ends.
		long hideRemaining=interHideTime+120000-SystemClock.uptimeMillis();
  	boolean stillHideInter=hideRemaining>0;
  	Logger.log(tag, stillHideInter + ".  HideInter " + hideRemaining);
  	if (!stillHideInter && interHideTime>0) interHideTime=0;
  	boolean hideInterAd=(Common.instance.adSetting!=1) || stillHideInter;
  	Logger.log(tag, "ShowAd Inter: "+hideRemaining);
  	return hideInterAd;
	}

	final void updateAdVisibility() {
  	Logger.log(tag, "private void CheckIfHiding() {setAdVisible(!StillHideBanner());}");
    setAdVisible(!isBannerHidden());
	}
	public void setAdVisible(boolean newVisible) {
  	Logger.log(tag, "setAdVisible("+newVisible+")");
		// Requests to show are dropped for pro or while the banner must stay hidden; requests to
		// hide always go through.
		if (newVisible && (Common.proVersion || isBannerHidden())) return;
  	Common.currentActivity.runOnUiThread(new FrontViewVisibilityRunnable(this, newVisible));
	}
	private void scheduleAdCheck() {
		Handler handler=new Handler();
    // The creator gets the same handler, so it can post itself again.
    handler.postDelayed(new AdViewCreator(this, handler), 6000);
  	}
	public boolean getAdsSuspended() { return adsSuspended; }
	public void setAdsSuspended(boolean value) { adsSuspended = value; }
  final void loadBannerAd() {
  	Logger.log(tag, "loadBannerAd Start");
  	// Does nothing until the banner view has been created.
  	if (bannerAd == null) return;
		try {
			AdRequest adReq=new AdRequest.Builder().build();
      bannerAd.loadAd(adReq);
		} catch (Exception | Error e) { Logger.error(tag, "loadBannerAd()", e); }
  	Logger.log(tag, "loadBannerAd Finish");
  }
  final void loadInterstitialAd() {
  	if (interstitialAd == null) return;
		try {
			AdRequest adReq=new AdRequest.Builder().build();
	    interstitialAd.loadAd(adReq);
		} catch (Exception | Error e) { Logger.error(tag, "loadInterstitialAd()", e); }
  }
  /**
   * Muting goes through restoreMediaVolume with savedVolume 0, then keeps the old level for later.
   * For example, at volume 7 the stream is set to 0 and savedVolume becomes 7. A stream already at
   * 0 saves nothing.
   */
  final void muteMediaVolume() {
   	try {
    	AudioManager audioManager = ((AudioManager)getSystemService(Context.AUDIO_SERVICE));
    	if (audioManager==null) return;
     	int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
     	if (streamVolume>0) { savedVolume=0; restoreMediaVolume(); savedVolume=streamVolume; }
    } catch (Exception | Error e) { Logger.error(tag, "zeroMediaVolume()", e); }
	}
  /**
   * savedVolume is set back to -1 even if setting the volume failed, so each saved level is
   * applied at most once.
   */
  public void restoreMediaVolume() {
    if (savedVolume==-1) return;
    try {
      AudioManager audioManager = ((AudioManager)getSystemService(Context.AUDIO_SERVICE));
    	if (audioManager==null) return;
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    } catch (Exception | Error e) { Logger.error(tag, "restoreMediaVolume()", e); }
		savedVolume=-1;
  }

	public void showInterstitialAd() { Common.currentActivity.runOnUiThread(new ShowAdTask(this)); }
	/**
	 * Restarts the 120 s window in which no interstitial is shown.
	 */
	public void resetInterstitialTimer() { interHideTime=SystemClock.uptimeMillis(); }

	final void handleBannerTap() {
    // With no promotion, the tap opens the pro store page and loads a new banner. Otherwise the
    // custom URL is tracked and saved to settings before it is opened, and the banner background
    // is swapped.
    if ("".equals(promoUrl)) {
    	Common.instance.browseTo(AnalyticsTracker.getProStoreUrl());
    	loadBannerAd();
    } else {
    	AnalyticsTracker.trackCustom();
    	Common.instance.lastCustomAdUrl=promoUrl;
    	Common.instance.settingsDirty=true;
    	Common.instance.saveSettings();
    	Common.instance.browseTo(promoUrl);
    	instance.frontLayout.setBackgroundResource(R.drawable.fr_getprobanner);
    }
	}
	
	/**
	 * A first run shows the welcome dialog. A changed version shows What's New, except for one
	 * version name, where the manifest copy runs instead. Both paths store versionName and save at
	 * once, so each runs once per version.
	 */
	private void checkWhatsNew() {
		try {
			if (Common.instance.upgradeMessageShown) {
				AnalyticsTracker.trackFirstTime();
				Common.instance.showWelcomeDialog(true);
				Common.instance.upgradeMessage=Common.instance.versionName;
				Common.instance.settingsDirty=true;
				Common.instance.saveSettings();
			} else if (Common.instance.upgradeMessage.compareTo(Common.instance.versionName)!=0) {
				if ("3.0.2".equals(Common.instance.versionName)) copyPreciousManifest();
				else Common.instance.showWhatsNew();
				Common.instance.upgradeMessage=Common.instance.versionName;
				Common.instance.settingsDirty=true;
				Common.instance.saveSettings();
			}
		} catch (Exception | Error e) {
			Logger.error(tag, "WhatsNew()", e);
		}
	}
	
	private void copyPreciousManifest() {
		// Does nothing unless the precious folder already exists under storage; try-with-resources
		// closes both streams even when the copy fails.
		File dest=new File(Common.getStoragePath()+"precious/");
		if (!dest.exists()) return;
		try (InputStream in = getAssets().open("precious.txt");
  	 OutputStream out = new FileOutputStream(new File(dest, "manifest.txt"))) {
  	 copyStream(in, out);
  	 out.flush();
		} catch (Exception | Error e) {
			Logger.error(tag, "copyPreciousManifestFor302()", e);
		}
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1, writing only the bytes read each time; closing
	 * is left to the caller.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int read;
    while((read = in.read(buffer)) != -1){
      out.write(buffer, 0, read);
    }
	}

	public boolean isSignedIn() {
		return gpsHelper!=null && gpsHelper.isSignedIn();
	}

	public GoogleApiClient getApiClient() {
		// Returns null before the helper exists.
		if (gpsHelper==null) return null;
		return gpsHelper.getApiClient();
	}

	@Override
	public void onSignInSucceeded() {
		try {
			if (gpsHelper==null) { showLeaderboardPending=false; showAchievementsPending=false; signInFailed=true; return; }
			signInFailed=false;
			onCleared();
			if (showLeaderboardPending) showLeaderboard();
			if (showAchievementsPending) showAchievements();
		} catch (Exception | Error e) {
			Logger.error(tag, "onSignInSucceeded() 1", e);
			showLeaderboardPending=false; showAchievementsPending=false; signInFailed=true;
			return;
		}
		Games.Achievements.load(gpsHelper.getApiClient(), true).setResultCallback(new AchievementLoader(this));
	}

	/**
	 * Refreshes the floating buttons and the Play Games menu entries on the UI thread.
	 */
	public void onCleared() {
		updateNewGameButtons();
		Common.currentActivity.runOnUiThread(new GpsMenuUpdateTask(this));
	}

	@Override
	public void onSignInFailed() {
		if (Common.instance.useGooglePlayStore) {
			Common.instance.useGooglePlayStore=false;
			if (!isFinishing()) Common.instance.showGpsDialog();
		}
		showLeaderboardPending=false; showAchievementsPending=false; signInFailed=true;
	}

	/**
	 * Safe to call repeatedly: the field is nulled after dismissal.
	 */
	public void removeSplashScreen() {
		try {
			if (splashDialog!=null) { splashDialog.dismiss(); splashDialog=null; }
		} catch (Exception | Error e) { Logger.error(tag, "removeSplashScreen()", e); }
	}

	/**
	 * Skipped when instance is unset or the activity is finishing, as after a failed integrity
	 * check. The 0x7F000000 background is half-transparent black, and a SplashTimeoutTask fires
	 * after 7.5 s.
	 */
	protected void showSplashScreen() {
		try {
			if (instance==null) return;
			if (isFinishing()) return;
			splashDialog=new ProgressDialog(this);
			splashDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			splashDialog.setMessage(getText(R.string.front_Loading));
			splashDialog.setIndeterminate(true);
			splashDialog.setCanceledOnTouchOutside(false);
			if (splashDialog.getWindow()!=null) splashDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x7F000000));
			splashDialog.show();
			new Handler().postDelayed(new SplashTimeoutTask(this), 7500);
		} catch (Exception | Error e) { Logger.error(tag, "showSpashScreen()", e); }
	}
		}
