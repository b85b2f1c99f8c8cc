/*
 * Shows and maintains solitaire statistics for four combinations of scoring mode (1 is NORMAL, 2
 * is VEGAS) and draw-one versus draw-three, held in the static stats object and in fields of
 * Common.instance. Static methods called during play update counters, streaks and best times, and
 * after each change syncScores recomputes a checksum of the counters through IntegrityGuard,
 * storing it in stats.points with a derived stats.undoCount; checkIntegrity later compares those
 * stored values against a fresh computation. saveToEditor and loadFromPreferences move the same
 * keys in and out of SharedPreferences, and loadScoreFromServer reads the same key names from a
 * downloaded text file. The activity itself fills the table, highlights the active mode, restores
 * scores from a server code or a Play Games snapshot behind a progress dialog, and attaches a
 * touch listener when the table fits without scrolling.
 */
package com.aldebex.sol3d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;
import com.aldebex.guard.IntegrityGuard;
import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.log.AnalyticsTracker;
import com.aldebex.sol3d.log.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Maintains all statistics.
 */
public class Scores extends Activity {
    
	/**
	 * Request code passed by loadFromCloud when it starts the snapshot picker; onActivityResult
	 * acts only on results that carry this value.
	 */
	final static int RC_SELECT_SNAPSHOT = 9002;
	
	/**
	 * Assigned in onCreate and cleared in onDestroy, so it is non-null only while a Scores screen
	 * exists; static code elsewhere must check it before use.
	 */
	public static Scores instance = null;
	
	/**
	 * Static, so it outlives any one activity: the static record and undo methods below change it
	 * during play even when this screen was never opened.
	 */
	public static SaveData stats = new SaveData();
	
	private Button resetButton;
	private Button loadButton;
	private Button closeButton;
	private ScrollView scoresScroll;
	
	boolean repairArmed = false;
	
	/**
	 * Field initializers run before onCreate, so both listeners already exist when onCreate
	 * attaches them to the buttons.
	 */
	private View.OnClickListener clickListener = new ScoresClickListener(this);
	private View.OnLongClickListener longClickListener = new ScoresLongClickListener(this);
	/**
	 * Created lazily by showProgressDialog and then reused for every later message; stays null
	 * until the first load starts.
	 */
	private ProgressDialog progressDialog = null;
	
	PointF firstPoint = new PointF();
	PointF midPoint = new PointF();
	float startSpread = 1.0f;
	/**
	 * When true, recordGame returns right after syncing and clearStreak does nothing, so no counts
	 * or streaks change.
	 */
	public static boolean suppressRecording;
	int touchMode = 0;
	
	/**
	 * Creates with layout; loads stats; added events.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scores);
        
        // Both registrations happen before refreshLabels and the button setup, so anything they
        // reach that looks up the current activity or Scores.instance finds this one.
        Common.currentActivity = this;
    	instance = this;
        
        // The reverse-landscape setting fixes one orientation; otherwise the sensor may pick
        // either landscape direction.
        if(Common.reverseLandscape) { 
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
		        
        // Must follow setContentView, because refreshLabels finds every TextView by id in this
        // layout and would get null views before it.
        refreshLabels();
                
        // Reset and close react to both click and long click through the shared listeners; the
        // load button only to clicks.
        resetButton = Common.instance.setupButton(R.id.bScResetScores, clickListener);
        resetButton.setOnLongClickListener(longClickListener);
        loadButton = (Button)findViewById(R.id.bScLoadScore);
        loadButton.setOnClickListener(clickListener);
        
        // The load button is removed from layout when Play services are off; loadFromCloud returns
        // early on the same flag.
        if (!Common.instance.useGooglePlayStore) {
        	loadButton.setVisibility(View.GONE);
        }
                
        closeButton = Common.instance.setupButton(R.id.bScClose, clickListener);
        closeButton.setOnLongClickListener(longClickListener);
                
        scoresScroll = (ScrollView)findViewById(R.id.svScores);
    }   
    
    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
        // Runs on every focus change, once layout has sizes. Example: a 600px viewport with 550px
        // of content and 20px of padding top and bottom needs 590px, which fits, so the touch
        // listener is attached to the overlay view. With 700px of content the ScrollView keeps the
        // touches.
        View content = findViewById(R.id.tlScores);
        int contentSize = content.getHeight();

        boolean needsScroll = ((scoresScroll.getHeight()) < (contentSize 
        		+ scoresScroll.getPaddingTop() 
        		+ scoresScroll.getPaddingBottom()));
        if (!needsScroll)
        {
            View myView = findViewById(R.id.rlScoresToucher);
            myView.setOnTouchListener(touchListener);
        }
    }
	
    @Override
	public void onResume() {
    	super.onResume();
    	Common.currentActivity = this;
    }
    
    @Override
	public void onDestroy() {
    	super.onDestroy();
    	instance = null;
    }
    
    @SuppressWarnings("deprecation")
	final void showRepairDialog() {
    	// The EditText is handed to the Apply listener together with the activity, while Cancel
    	// gets a listener bound only to the activity.
    	final EditText input = new EditText(this);
    	input.setHint("Enter code here");
		
    	new AlertDialog.Builder(this)
			.setTitle("Repair score: -")
			.setView(input)
			.setPositiveButton("Apply", new ScoresRepairDialogListener(this, input))
			.setNegativeButton("Cancel", new ScoresDialogListener(this)).show();
    }
    
    void loadScoreFromServer(String text) {
    	// Lower-cases with a fixed locale so the code gives the same request on every device; an
    	// empty or all-space code returns before any network work.
    	text = text.toLowerCase(Locale.US).trim();
		if ("".equals(text)) return;

		BufferedReader in = null;
		try {
		    URL url = new URL("https://www.scores.example/android/" + text + ".score");
				    
		    // openConnection only prepares the request; the connection is made by getInputStream
		    // below, after the thread policy has been replaced.
		    URLConnection connection = url.openConnection();
		    // Replaces this thread's StrictMode policy with one that permits everything, so the
		    // blocking read below is not rejected by a network-on-main-thread rule.
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
		    in = new BufferedReader(
		    			new InputStreamReader(connection.getInputStream()),8192);
		    	    
		    String strLine = "";
		    		    
		    // mode and score2 keep the last keepScore and Score values for the Vegas step after
		    // the loop; if either key is absent it stays 0, and with mode 0 that step is skipped.
		    int mode = 0;
		    int score2 = 0;
		    while ((strLine = in.readLine()) != null)
		    {
		    	// a line starting with < means the server returned an error page
		    	if (strLine.length()>0 && strLine.charAt(0) == '<') return;
		    	
		        // Lines that do not split into exactly two parts are skipped: "a=b=c" gives three
		        // parts, and "a=" gives one because split drops trailing empty strings.
		        String str[] = strLine.split("=");
		        
		        if (str[0] == null || str.length != 2) {
		        	continue;
		        }

		        // Each matching key overwrites its field, and unknown keys are ignored. A
		        // non-numeric value makes parseInt throw, which the catch below reports, while
		        // values parsed from earlier lines stay applied.
		        if (str[0].equals("N1_played")) {
		            stats.n1Played = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("N1_won")) {
		            stats.n1Wins = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("N1_highest")) {
		            stats.n1Hands = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("N1_win_streak")) {
		            stats.n1WinStreak = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("N1_lose_streak")) {
		            stats.n1LossStreak = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("N1_best_time")) {
		        	stats.n1BestTime = Long.parseLong(str[1]);
		        }
		        if (str[0].equals("N3_played")) {
		            stats.n3Played = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("N3_won")) {
		            stats.n3Wins = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("N3_highest")) {
		            stats.n3Hands = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("N3_win_streak")) {
		            stats.n3WinStreak = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("N3_lose_streak")) {
		            stats.n3LossStreak = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("N3_best_time")) {
		        	stats.n3BestTime = Long.parseLong(str[1]);
		        }
		        if (str[0].equals("V1_played")) {
		            stats.v1Played = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("V1_won")) {
		            stats.v1Wins = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("V1_most_money_won")) {
		            stats.v1MaxWin = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("V1_most_money_lost")) {
		            stats.v1MaxLoss = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("V1_win_streak")) {
		            stats.v1WinStreak = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("V1_lose_streak")) {
		            stats.v1LossStreak = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("V1_best_time")) {
		        	stats.v1BestTime = Long.parseLong(str[1]);
		        }
		        if (str[0].equals("V3_played")) {
		            stats.v3Played = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("V3_won")) {
		            stats.v3Wins = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("V3_most_money_won")) {
		            stats.v3MaxWin = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("V3_most_money_lost")) {
		            stats.v3MaxLoss = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("V3_win_streak")) {
		            stats.v3WinStreak = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("V3_lose_streak")) {
		            stats.v3LossStreak = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("V3_best_time")) {
		        	stats.v3BestTime = Long.parseLong(str[1]);
		        }
		        if (str[0].equals("drawThreeCards")) {
		        	// Accepted in any letter case; a value other than true or false leaves the
		        	// draw setting unchanged.
		        	String val = str[1].toLowerCase(Locale.US).trim(); 
		        	
		        	boolean oldDrawThree = Common.instance.drawThreeCards;
		        	
		        	if ("true".equals(val)) {
		                Common.instance.drawThreeCards = true;
		            }
		            if ("false".equals(val)) {
		                Common.instance.drawThreeCards = false;
		            }
		            // OR-assignment keeps scoringChanged set once any line changed the draw mode,
		            // even if a later line changes it back.
		            Common.instance.scoringChanged |= (Common.instance.drawThreeCards != oldDrawThree);
		        }
		        if (str[0].equals("keepScore")) {
		        	int oldScoringMode = Common.instance.scoringMode;

		        	// The parsed number is stored as the scoring mode as it is, and also kept in
		        	// mode for the Vegas step after the loop.
		        	mode = Integer.parseInt(str[1]);
		        	
		        	Common.instance.scoringMode = mode;
		            Common.instance.scoringChanged |= (Common.instance.scoringMode != oldScoringMode);
		        }
		        if (str[0].equals("Score")) {
		        	// Applied through setScore at once and also kept, because the Vegas bank below
		        	// is taken from the last Score line.
		        	score2 = Integer.parseInt(str[1]);
		        	Common.instance.setScore(score2);
		        }
		        if (str[0].equals("Current_streak")) {
		            stats.currentStreak = Integer.parseInt(str[1]);
		        }
		        if (str[0].equals("no_Ads")) {
		            	// Unlike drawThreeCards this compare is case-sensitive: only the exact
		            	// text "True" sets the flag, and any other value clears it.
		            	Common.instance.vibrateUnlocked = "True".equals(str[1]);
		            	Common.instance.settingsDirty = true;
		            }
		    }
		    
		    // Uses the draw setting as it stands after all lines. Example: keepScore=2,
		    // drawThreeCards=true and Score=-52 put -52 into vegas3Score and leave vegas1Score
		    // untouched.
		    if (mode == 2) {
		    	if (Common.instance.drawThreeCards) {
		        	Common.instance.vegas3Score = score2;
		        }
		        else {
		        	Common.instance.vegas1Score = score2;
		        }
		    	
		    	Common.instance.settingsDirty = true;
		    }
		} catch(Exception e) {
			e.printStackTrace();
			Common.instance.showShortToastIfActive("It did not work...  :(");
			return;
		} finally {
			// Errors from closing are ignored, so they cannot replace an exception already being
			// handled or turn a completed read into a failure.
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
		
		// Recomputes the checksum from the values just loaded and stores the derived value, then
		// asks IntegrityGuard to reset its state so the next checks start from these numbers.
		int v = computeChecksum();
    	stats.points = v;
    	stats.undoCount = IntegrityGuard.checkValue(stats.points);
    	IntegrityGuard.resetRequested = true;
    	IntegrityGuard.resetState();
		
		refreshLabels();
		
		// checkIntegrity returns true on any detected problem; that picks the failure event and
		// toast, and settings are saved on both paths.
		if (checkIntegrity()) {
			AnalyticsTracker.trackPlaceholder(text + "__failed");
			Common.instance.showShortToastIfActive("It did not work...  :(");
		} else {
			AnalyticsTracker.trackPlaceholder(text);
			Common.instance.showShortToastIfActive("Score restored");
		}
		
		Common.instance.saveSettings();
	}
    
    private void setTextById(int id, String value) {
    	// The id must name a TextView in the scores layout; any other view type throws
    	// ClassCastException, and a missing id gives null.
    	TextView view = (TextView)findViewById(id);
    	view.setText(value);
    }
    
    private void setIntValue(int viewId, int value)
    {
        setTextById(viewId, Integer.toString(value)); //$NON-NLS-1$
    }
    
    private void setPercentValue(int viewId, int value)
    {
        setTextById(viewId, Integer.toString(value) + "%"); //$NON-NLS-1$
    }
    
    private void setMoneyValue(int viewId, int value)
    {
        setTextById(viewId, "$ " + Integer.toString(value)); //$NON-NLS-1$
    }
    
    private void highlightView(int viewId) {
        TextView view = (TextView)findViewById(viewId);
        int color = Color.rgb(128, 176, 255);
        // The colour check keeps this idempotent: without it every refreshLabels call would
        // enlarge the text by another quarter, from 20px to 25px and then 31.25px.
        if (view.getCurrentTextColor() == color) return;
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * 1.25f);
    }
    
    /**
     * Updates all the stats.
     */
    final void refreshLabels() {
    	setIntValue(R.id.N1_played, stats.n1Played);
        setIntValue(R.id.N1_won, stats.n1Wins);
        // Integer division rounds down: 7 wins in 9 games gives 700 / 9 = 77%. Zero games shows 0%
        // instead of dividing by zero.
        setPercentValue(R.id.N1_win_percent, stats.n1Played == 0 ? 0 : (stats.n1Wins * 100 / stats.n1Played));
        setIntValue(R.id.N1_highest, stats.n1Hands);
        if (Common.instance.drawThreeCards == false && Common.instance.scoringMode == 1)
        	setIntValue(R.id.N1_current, Common.instance.getScore());
        setIntValue(R.id.N1_win_streak, stats.n1WinStreak);
        // Loss streaks are stored as negative numbers by recordGame, so they are negated for
        // display: a stored -3 shows as 3.
        setIntValue(R.id.N1_lose_streak, -stats.n1LossStreak);
        if (Common.instance.drawThreeCards == false && Common.instance.scoringMode == 1)
        	setIntValue(R.id.N1_current_streak, stats.currentStreak);
        setTextById(R.id.N1_best_time, Common.formatTime(stats.n1BestTime, true));

        setIntValue(R.id.N3_played, stats.n3Played);
        setIntValue(R.id.N3_won, stats.n3Wins);
        setPercentValue(R.id.N3_win_percent, stats.n3Played == 0 ? 0 : (stats.n3Wins * 100 / stats.n3Played));
        setIntValue(R.id.N3_highest, stats.n3Hands);
        if (Common.instance.drawThreeCards == true && Common.instance.scoringMode == 1)
        	setIntValue(R.id.N3_current, Common.instance.getScore());
        setIntValue(R.id.N3_win_streak, stats.n3WinStreak);
        setIntValue(R.id.N3_lose_streak, -stats.n3LossStreak);
        if (Common.instance.drawThreeCards == true && Common.instance.scoringMode == 1)
        	setIntValue(R.id.N3_current_streak, stats.currentStreak);
        setTextById(R.id.N3_best_time, Common.formatTime(stats.n3BestTime, true));
        
        setIntValue(R.id.V1_played, stats.v1Played);
        setIntValue(R.id.V1_won, stats.v1Wins);
        setPercentValue(R.id.V1_win_percent, stats.v1Played == 0 ? 0 : (stats.v1Wins * 100 / stats.v1Played));
        setMoneyValue(R.id.V1_most_money_won, stats.v1MaxWin);
        setMoneyValue(R.id.V1_most_money_lost, stats.v1MaxLoss);
        // The active Vegas combination shows the live score; the other one shows its stored bank,
        // so both Vegas totals are always visible.
        if (Common.instance.drawThreeCards == false && Common.instance.scoringMode == 2)
        	setMoneyValue(R.id.V1_current, Common.instance.getScore());
        else
        	setMoneyValue(R.id.V1_current, Common.instance.vegas1Score);
        setIntValue(R.id.V1_win_streak, stats.v1WinStreak);
        setIntValue(R.id.V1_lose_streak, -stats.v1LossStreak);
        if (Common.instance.drawThreeCards == false && Common.instance.scoringMode == 2)
        	setIntValue(R.id.V1_current_streak, stats.currentStreak);
        setTextById(R.id.V1_best_time, Common.formatTime(stats.v1BestTime, true));
        
        setIntValue(R.id.V3_played, stats.v3Played);
        setIntValue(R.id.V3_won, stats.v3Wins);
        setPercentValue(R.id.V3_win_percent, stats.v3Played == 0 ? 0 : (stats.v3Wins * 100 / stats.v3Played));
        setMoneyValue(R.id.V3_most_money_won, stats.v3MaxWin);
        setMoneyValue(R.id.V3_most_money_lost, stats.v3MaxLoss);
        if (Common.instance.drawThreeCards == true && Common.instance.scoringMode == 2)
        	setMoneyValue(R.id.V3_current, Common.instance.getScore());
        else
        	setMoneyValue(R.id.V3_current, Common.instance.vegas3Score);
        setIntValue(R.id.V3_win_streak, stats.v3WinStreak);
        setIntValue(R.id.V3_lose_streak, -stats.v3LossStreak);
        if (Common.instance.drawThreeCards == true && Common.instance.scoringMode == 2)
        	setIntValue(R.id.V3_current_streak, stats.currentStreak);
        setTextById(R.id.V3_best_time, Common.formatTime(stats.v3BestTime, true));

        if (Common.instance.scoringMode == 1 && Common.instance.drawThreeCards == false)
        {
        	highlightView(R.id.N1_played);
            highlightView(R.id.N1_won);
            highlightView(R.id.N1_win_percent);
            highlightView(R.id.N1_highest);
        	highlightView(R.id.N1_current);
            highlightView(R.id.N1_win_streak);
            highlightView(R.id.N1_lose_streak);
        	highlightView(R.id.N1_current_streak);
        	highlightView(R.id.N1_best_time);
        }

        if (Common.instance.scoringMode == 1 && Common.instance.drawThreeCards == true)
        {
        	highlightView(R.id.N3_played);
            highlightView(R.id.N3_won);
            highlightView(R.id.N3_win_percent);
            highlightView(R.id.N3_highest);
        	highlightView(R.id.N3_current);
            highlightView(R.id.N3_win_streak);
            highlightView(R.id.N3_lose_streak);
        	highlightView(R.id.N3_current_streak);
        	highlightView(R.id.N3_best_time);
        }

        if (Common.instance.scoringMode == 2 && Common.instance.drawThreeCards == false)
        {
        	highlightView(R.id.V1_played);
            highlightView(R.id.V1_won);
            highlightView(R.id.V1_win_percent);
            highlightView(R.id.V1_most_money_won);
            highlightView(R.id.V1_most_money_lost);
        	highlightView(R.id.V1_current);
            highlightView(R.id.V1_win_streak);
            highlightView(R.id.V1_lose_streak);
        	highlightView(R.id.V1_current_streak);
        	highlightView(R.id.V1_best_time);
        }

        if (Common.instance.scoringMode == 2 && Common.instance.drawThreeCards == true)
        {
        	highlightView(R.id.V3_played);
            highlightView(R.id.V3_won);
            highlightView(R.id.V3_win_percent);
            highlightView(R.id.V3_most_money_won);
            highlightView(R.id.V3_most_money_lost);
        	highlightView(R.id.V3_current);
            highlightView(R.id.V3_win_streak);
            highlightView(R.id.V3_lose_streak);
        	highlightView(R.id.V3_current_streak);
        	highlightView(R.id.V3_best_time);
        }
    }
    
    public static void saveToEditor(SharedPreferences.Editor editor) {
        // Writes under the same keys that loadFromPreferences and loadScoreFromServer read. Best
        // times use putLong and the rest putInt; the caller must apply or commit the editor.
        editor.putInt( "N1_played" , stats.n1Played); //$NON-NLS-1$
        editor.putInt( "N1_won" , stats.n1Wins); //$NON-NLS-1$
        editor.putInt( "N1_highest" , stats.n1Hands); //$NON-NLS-1$
        editor.putInt( "N1_win_streak" , stats.n1WinStreak); //$NON-NLS-1$
        editor.putInt( "N1_lose_streak" , stats.n1LossStreak); //$NON-NLS-1$
        editor.putLong( "N1_best_time" , stats.n1BestTime); //$NON-NLS-1$
        editor.putInt( "N3_played" , stats.n3Played); //$NON-NLS-1$
        editor.putInt( "N3_won" , stats.n3Wins); //$NON-NLS-1$
        editor.putInt( "N3_highest" , stats.n3Hands); //$NON-NLS-1$
        editor.putInt( "N3_win_streak" , stats.n3WinStreak); //$NON-NLS-1$
        editor.putInt( "N3_lose_streak" , stats.n3LossStreak); //$NON-NLS-1$
        editor.putLong( "N3_best_time" , stats.n3BestTime); //$NON-NLS-1$
        editor.putInt( "V1_played" , stats.v1Played); //$NON-NLS-1$
        editor.putInt( "V1_won" , stats.v1Wins); //$NON-NLS-1$
        editor.putInt( "V1_most_money_won" , stats.v1MaxWin); //$NON-NLS-1$
        editor.putInt( "V1_most_money_lost" , stats.v1MaxLoss); //$NON-NLS-1$
        editor.putInt( "V1_win_streak" , stats.v1WinStreak); //$NON-NLS-1$
        editor.putInt( "V1_lose_streak" , stats.v1LossStreak); //$NON-NLS-1$
        editor.putLong( "V1_best_time" , stats.v1BestTime); //$NON-NLS-1$
        editor.putInt( "V3_played" , stats.v3Played); //$NON-NLS-1$
        editor.putInt( "V3_won" , stats.v3Wins); //$NON-NLS-1$
        editor.putInt( "V3_most_money_won" , stats.v3MaxWin); //$NON-NLS-1$
        editor.putInt( "V3_most_money_lost" , stats.v3MaxLoss); //$NON-NLS-1$
        editor.putInt( "V3_win_streak" , stats.v3WinStreak); //$NON-NLS-1$
        editor.putInt( "V3_lose_streak" , stats.v3LossStreak); //$NON-NLS-1$
        editor.putLong( "V3_best_time" , stats.v3BestTime); //$NON-NLS-1$
        editor.putInt( "Current_streak" , stats.currentStreak); //$NON-NLS-1$
        
		// Syncing comes before writing Player_time and Undo_limit so the saved checksum matches
		// the counters saved above.
		Scores.syncScores();
		IntegrityGuard.syncState(true);
	
		editor.putInt("Player_time", stats.points);
        editor.putInt("Undo_limit", stats.undoCount);
    }
    
    private static int computeChecksum() {
    	// Best times and the current streak are not among the arguments, while the current score
    	// and Common.instance are, so this value follows the counters and the live score. A result
    	// of 0 makes checkIntegrity resync rather than verify.
    	int i = IntegrityGuard.configure(
    		stats.n1Played,
    		stats.n1Wins,
    		stats.n1Hands,
    		stats.n1WinStreak,
    		stats.n1LossStreak,

    		stats.n3Played,
    		stats.n3Wins,
    		stats.n3Hands,
    		stats.n3WinStreak,
    		stats.n3LossStreak,

    		stats.v1Played,
    		stats.v1Wins,
    		stats.v1MaxWin,
    		stats.v1MaxLoss,
    		stats.v1WinStreak,
    		stats.v1LossStreak,

    		stats.v3Played,
    		stats.v3Wins,
    		stats.v3MaxWin,
    		stats.v3MaxLoss,
    		stats.v3WinStreak,
    		stats.v3LossStreak,

    		Common.instance.getScore(),
    		Common.instance);
    	
    	return i;
    }
    
    private static void validateOrReset() {
		// Does nothing without a deck. The emulator check and the critical-failure check are
		// independent, so both the reset and the rollback can happen in one call.
		if (Deck.instance == null) return;
		
		if (IntegrityGuard.isEmulator()) {
    		resetScores();
    	}
		
		if (IntegrityGuard.isCriticalFailure()) {
			// Rollback if possible
			if (Deck.instance.hasUndoHistory()) {
				Deck.instance.fullUndo(true);
			} else {
				Front.instance.onNewGame();
			}
		}
	}
    
    private static boolean syncScores() {
    	// points and undoCount are always refreshed. The limit check and syncState(false) run only
    	// when the deck has no pending action, so Deck.instance must exist whenever this runs.
    	int v = computeChecksum();
    	stats.points = v;
    	stats.undoCount = IntegrityGuard.checkValue(stats.points);
    	
    	if (Deck.instance.pendingAction == 0) {
    		if (IntegrityGuard.exceedsLimit(stats.points)) {
    			AnalyticsTracker.setAvIndex(1);
    			validateOrReset();
    			// True tells callers such as recordScore to stop, because the reset or rollback
    			// path has already run.
    			return true;
    		}
    		
    		IntegrityGuard.syncState(false);
    	}
    	
    	return false;
    }
    
    public static boolean checkIntegrity() {
		boolean b = false;
		
		// A flagged guard turns off Play Store use and marks the result, but the remaining checks
		// still run.
		if (IntegrityGuard.flagged) { Common.instance.useGooglePlayStore = false; Logger.info("Scores", "getFields() _z"); b = true; }
		
		// Drop out if the deck is missing or has a pending action
		try { if (Deck.instance.pendingAction != 0) return b; } catch(Exception _e) { return true; } catch(Error _e) { return true; }
		
		// Multiplayer games skip verification and return the flag result alone.
		if (Common.multiPlayerMode) return b;
		
		// A zero checksum is treated as not yet initialised and is simply recomputed and stored;
		// otherwise the stored points are verified against a fresh computation and the stored
		// undoCount.
		if (computeChecksum() == 0) {
			syncScores();
		} else {
			if (IntegrityGuard.verify(
					stats.points, computeChecksum(), stats.undoCount)) {
	    		AnalyticsTracker.setAvIndex(2);
	    		validateOrReset();
				
				Logger.info("Scores", "getFields() 2 " + IntegrityGuard.getFailureCode()); b = true;
	    	}
			
			// The tamper check runs whether or not verification failed, so one call can log both
			// events and still returns a single true.
			if (IntegrityGuard.isTampered()) {
				
				if ("_20".equals(IntegrityGuard.getFailureCode())
						|| "_22".equals(IntegrityGuard.getFailureCode())) {
					AnalyticsTracker.setAvIndex(7);
				}
				
				Logger.info("Scores", "getFields() 7 " + IntegrityGuard.getFailureCode()); b = true;
			}
		}
    	
		return b;
    }
    
    public static void loadFromPreferences(SharedPreferences prefs) {
    	// Each read uses the current in-memory value as its default, so a missing key leaves that
    	// field unchanged instead of zeroing it.
    	stats.n1Played = prefs.getInt("N1_played", stats.n1Played);
        stats.n1Wins = prefs.getInt("N1_won", stats.n1Wins);
        stats.n1Hands = prefs.getInt("N1_highest", stats.n1Hands);
        stats.n1WinStreak = prefs.getInt("N1_win_streak", stats.n1WinStreak);
        stats.n1LossStreak = prefs.getInt("N1_lose_streak", stats.n1LossStreak);
        stats.n1BestTime = prefs.getLong("N1_best_time", stats.n1BestTime);
        stats.n3Played = prefs.getInt("N3_played", stats.n3Played);
        stats.n3Wins = prefs.getInt("N3_won", stats.n3Wins);
        stats.n3Hands = prefs.getInt("N3_highest", stats.n3Hands);
        stats.n3WinStreak = prefs.getInt("N3_win_streak", stats.n3WinStreak);
        stats.n3LossStreak = prefs.getInt("N3_lose_streak", stats.n3LossStreak);
        stats.n3BestTime = prefs.getLong("N3_best_time", stats.n3BestTime);
        stats.v1Played = prefs.getInt("V1_played", stats.v1Played);
        stats.v1Wins = prefs.getInt("V1_won", stats.v1Wins);
        stats.v1MaxWin = prefs.getInt("V1_most_money_won", stats.v1MaxWin);
        stats.v1MaxLoss = prefs.getInt("V1_most_money_lost", stats.v1MaxLoss);
        stats.v1WinStreak = prefs.getInt("V1_win_streak", stats.v1WinStreak);
        stats.v1LossStreak = prefs.getInt("V1_lose_streak", stats.v1LossStreak);
        stats.v1BestTime = prefs.getLong("V1_best_time", stats.v1BestTime);
        stats.v3Played = prefs.getInt("V3_played", stats.v3Played);
        stats.v3Wins = prefs.getInt("V3_won", stats.v3Wins);
        stats.v3MaxWin = prefs.getInt("V3_most_money_won", stats.v3MaxWin);
        stats.v3MaxLoss = prefs.getInt("V3_most_money_lost", stats.v3MaxLoss);
        stats.v3WinStreak = prefs.getInt("V3_win_streak", stats.v3WinStreak);
        stats.v3LossStreak = prefs.getInt("V3_lose_streak", stats.v3LossStreak);
        stats.v3BestTime = prefs.getLong("V3_best_time", stats.v3BestTime);
        stats.currentStreak = prefs.getInt("Current_streak", stats.currentStreak);
        
        // The following blocks run only when the stored upgradeMessage differs from versionName
        // and versionName equals the named string, adjusting IntegrityGuard flags before the saved
        // checksum is read.
        if (!Common.instance.upgradeMessage.equals(Common.instance.versionName) && "2.7.1".equals(Common.instance.versionName)) {
        	syncScores();
        }

        if (!Common.instance.upgradeMessage.equals(Common.instance.versionName) && "2.8.3".equals(Common.instance.versionName)) {
        	IntegrityGuard.expectFreshInstall = true;
        	computeChecksum();
        }

        if (!Common.instance.upgradeMessage.equals(Common.instance.versionName) && "2.8.3.1".equals(Common.instance.versionName)) {
        	IntegrityGuard.resetRequested = true;
        	computeChecksum();
        }
        
        if (!Common.instance.upgradeMessage.equals(Common.instance.versionName) && "3.0.0".equals(Common.instance.versionName)) {
        	IntegrityGuard.resetRequested = true;
        	computeChecksum();
        }
        
        if (!Common.instance.upgradeMessage.equals(Common.instance.versionName) && !"3.0.0".equals(Common.instance.upgradeMessage) && "3.0.2".equals(Common.instance.versionName)) {
        	IntegrityGuard.expectFreshInstall = true;
        	IntegrityGuard.resetRequested = true;
        	computeChecksum();
        }
        
        // Read after the upgrade blocks, so the saved checksum and undo value replace whatever
        // syncScores stored above.
        stats.points = prefs.getInt("Player_time", stats.points); 
        stats.undoCount = prefs.getInt("Undo_limit", stats.undoCount); 
	
		// Verifies only when a deck exists, since checkIntegrity treats a missing deck as failure.
		if (Deck.instance != null) checkIntegrity();
    }

    /**
     * Zero out everyone.
     */
    public static void resetScores() {
    	// Every counter, best time, streak and both Vegas banks go to zero, and the live score is
    	// reset through Common.
    	Logger.info("Scores", "ResetScores " + IntegrityGuard.getFailureCode());
    	
    	stats.n1Played = 0;
        stats.n1Wins = 0;
        stats.n1Hands = 0;
        stats.n1WinStreak = 0;
        stats.n1LossStreak = 0;
        stats.n1BestTime = 0;
        stats.n3Played = 0;
        stats.n3Wins = 0;
        stats.n3Hands = 0;
        stats.n3WinStreak = 0;
        stats.n3LossStreak = 0;
        stats.n3BestTime = 0;
        stats.v1Played = 0;
        stats.v1Wins = 0;
        stats.v1MaxWin = 0;
        stats.v1MaxLoss = 0;
        stats.v1WinStreak = 0;
        stats.v1LossStreak = 0;
        stats.v1BestTime = 0;
        stats.v3Played = 0;
        stats.v3Wins = 0;
        stats.v3MaxWin = 0;
        stats.v3MaxLoss = 0;
        stats.v3WinStreak = 0;
        stats.v3LossStreak = 0;
        stats.v3BestTime = 0;
        stats.currentStreak = 0;
        Common.instance.vegas1Score = 0;
        Common.instance.vegas3Score = 0;

        // With scoring on, the next recordGame only zeroes the streak and returns, so the game
        // under way when the reset happened is not counted.
        if (Common.instance.scoringMode > 0) Common.instance.scoringChanged = true;
        Common.instance.resetScore();
        
        // Syncing after zeroing makes the stored checksum describe the empty counters; without it
        // the next checkIntegrity would compare old values with the zeros.
        syncScores();
		IntegrityGuard.syncState(true);
    }

    public static void recordScore(int value) {
    	// Returns without change in multiplayer, when the sync trips the limit, or when an
    	// integrity problem is found.
    	if (Common.multiPlayerMode) return;
    	if (syncScores()) return;
    	if (checkIntegrity()) return;
        switch (Common.instance.scoringMode)
        {
            case 0: return; // NO SCORE
            case 1: // NORMAL
            {
                // NORMAL keeps the highest value per draw mode; a lower value leaves the record
                // untouched.
                if (Common.instance.drawThreeCards == false)
                    if (stats.n1Hands < value) {
                    	stats.n1Hands = value;
                    }
                if (Common.instance.drawThreeCards == true)
                    if (stats.n3Hands < value) {
                    	stats.n3Hands = value;
                    }
                break;
            }
            case 2: // VEGAS
            {
                if (Common.instance.drawThreeCards == false)
                {
                    // VEGAS keeps both extremes: v1MaxWin the largest value, v1MaxLoss the
                    // smallest. Example: a value of -52 with v1MaxLoss at -30 sets v1MaxLoss to
                    // -52 and leaves v1MaxWin alone.
                    if (stats.v1MaxWin < value) {
                    	stats.v1MaxWin = value;
                    }
                    if (stats.v1MaxLoss > value) {
                    	stats.v1MaxLoss = value;
                    }
                }
                if (Common.instance.drawThreeCards == true)
                {
                    if (stats.v3MaxWin < value) {
                    	stats.v3MaxWin = value;
                    }
                    if (stats.v3MaxLoss > value) {
                    	stats.v3MaxLoss = value;
                    }
                }
                break;
            }
        }
        
        // Both NORMAL highs are capped at 745 after every recorded score, whichever mode is
        // active.
        if (stats.n1Hands > 745) {
        	stats.n1Hands = 745;
        }
        if (stats.n3Hands > 745) {
        	stats.n3Hands = 745;
        }
        
    	syncScores();
    }
    
    /**
     * Used for undo.
     */
    public static void undoScore() {
    	if (Common.multiPlayerMode) return;
        
        // The streak drops before the mode switch, so with scoring off it still decrements, and
        // that path returns without syncing.
        stats.currentStreak--;
        
        switch (Common.instance.scoringMode)
        {
            case 0: return; // NO SCORE
            case 1: // NORMAL
            {
                // Played and wins of the active combination are decremented together, reversing
                // one counted win.
                if (Common.instance.drawThreeCards == false)
                {
                    stats.n1Played--;
                    stats.n1Wins--;
                }
                if (Common.instance.drawThreeCards == true)
                {
                    stats.n3Played--;
                    stats.n3Wins--;
                }
                break;
            }
            case 2: // VEGAS
            {
                if (Common.instance.drawThreeCards == false)
                {
                    stats.v1Played--;
                    stats.v1Wins--;
                }
                if (Common.instance.drawThreeCards == true)
                {
                    stats.v3Played--;
                    stats.v3Wins--;
                }
                break;
            }
        }
        
    	syncScores();
    }

    public static void recordGame(final boolean fromNewGame) {
    	if (Common.multiPlayerMode) return;
    	
    	// Syncs before any early return, so the checksum is refreshed even when recording is
    	// suppressed or skipped.
    	syncScores();

    	if (suppressRecording) return;

    	boolean won = false;
        // A game counts as won when the deck's busyCount is above zero.
        if(Deck.instance.busyCount > 0) won = true;
        
        // scoringChanged only zeroes the streak and returns here; this method never clears the
        // flag.
        if (Common.instance.scoringChanged)
        {
        	stats.currentStreak = 0;
            return;
        }
        
        if(Common.instance.upgradeMessageShown) return;

        // When called from the new-game path, a won game is not counted there.
        if (fromNewGame && won) return;
        
        if (Common.instance.scoringMode == 0)
        {
        	stats.currentStreak = 0;
            return;
        }
        if (Common.instance.scoringMode == 1 && Common.instance.drawThreeCards == false) stats.n1Played++;
        if (Common.instance.scoringMode == 1 && Common.instance.drawThreeCards == true) stats.n3Played++;
        if (Common.instance.scoringMode == 2 && Common.instance.drawThreeCards == false) stats.v1Played++;
        if (Common.instance.scoringMode == 2 && Common.instance.drawThreeCards == true) stats.v3Played++;
        if (Common.instance.scoringMode == 1 && Common.instance.drawThreeCards == false && won) stats.n1Wins++;
        if (Common.instance.scoringMode == 1 && Common.instance.drawThreeCards == true && won) stats.n3Wins++;
        if (Common.instance.scoringMode == 2 && Common.instance.drawThreeCards == false && won) stats.v1Wins++;
        if (Common.instance.scoringMode == 2 && Common.instance.drawThreeCards == true && won) stats.v3Wins++;

        // The sign of currentStreak tells wins from losses: at -2 a win gives 1, at 3 a loss gives
        // -1, at -2 a loss gives -3.
        if (won)
            if (stats.currentStreak >= 0) stats.currentStreak++;
            else stats.currentStreak = 1;
        else
            if (stats.currentStreak <= 0) stats.currentStreak--;
            else stats.currentStreak = -1;
        
        // Win streaks keep the largest positive value and loss streaks the most negative one, only
        // for the active combination.
        if (Common.instance.scoringMode == 1 && Common.instance.drawThreeCards == false && stats.n1WinStreak < stats.currentStreak ) stats.n1WinStreak = stats.currentStreak;
        if (Common.instance.scoringMode == 1 && Common.instance.drawThreeCards == false && stats.n1LossStreak > stats.currentStreak ) stats.n1LossStreak = stats.currentStreak;
        if (Common.instance.scoringMode == 1 && Common.instance.drawThreeCards == true && stats.n3WinStreak < stats.currentStreak ) stats.n3WinStreak = stats.currentStreak;
        if (Common.instance.scoringMode == 1 && Common.instance.drawThreeCards == true && stats.n3LossStreak > stats.currentStreak ) stats.n3LossStreak = stats.currentStreak;
        if (Common.instance.scoringMode == 2 && Common.instance.drawThreeCards == false && stats.v1WinStreak < stats.currentStreak ) stats.v1WinStreak = stats.currentStreak;
        if (Common.instance.scoringMode == 2 && Common.instance.drawThreeCards == false && stats.v1LossStreak > stats.currentStreak ) stats.v1LossStreak = stats.currentStreak;
        if (Common.instance.scoringMode == 2 && Common.instance.drawThreeCards == true && stats.v3WinStreak < stats.currentStreak ) stats.v3WinStreak = stats.currentStreak;
        if (Common.instance.scoringMode == 2 && Common.instance.drawThreeCards == true && stats.v3LossStreak > stats.currentStreak ) stats.v3LossStreak = stats.currentStreak;

    	syncScores();
    }

    public static void clearStreak() {
    	// Does nothing while recording is suppressed or in multiplayer.
    	if (suppressRecording) return;
    	if (Common.multiPlayerMode) return;
    	stats.currentStreak = 0;
    }

    public static int getCurrentStreak() {
    	return stats.currentStreak;
    }

    public static boolean canRecordGame(int v) {
    	// True means the check tripped: scoring is on, nothing is pending, and IntegrityGuard
    	// judged v too far from the current score, so the rollback or reset path has already run.
    	if (Common.instance.scoringMode != 0
    			&& Deck.instance.pendingAction == 0
    			&& IntegrityGuard.isDifferenceTooLarge(v, Common.instance.getScore())) {
    		AnalyticsTracker.setAvIndex(12);
    		validateOrReset();
			return true;
    	}
    	return false;
	}

    public static int totalPlayed() {
    	// Sum over all four combinations; scoring-off games are never counted in any of them.
    	return stats.n1Played + stats.n3Played + stats.v1Played + stats.v3Played;
    }
    
    public static void submitBestTime() {
    	// Skips invalid timers, a zero elapsed time, and multiplayer.
    	if (Common.instance.timerInvalid) return;
    	if (Common.instance.timePlayedSoFar == 0) return;
    	if (Common.multiPlayerMode) return;
    	

        switch (Common.instance.scoringMode)
        {
            case 0: return; // NO SCORE
            case 1: // NORMAL
            {
                // Zero means no best time yet, and smaller is better. Example: 0 is replaced by
                // 150000; 150000 is replaced by 120000 but not by 180000. The elapsed time is in
                // milliseconds, as the minute limits below show.
                if (Common.instance.drawThreeCards == false)
                    if (stats.n1BestTime == 0 || stats.n1BestTime > Common.instance.timePlayedSoFar) {
                    	stats.n1BestTime = Common.instance.timePlayedSoFar;
                    }
                if (Common.instance.drawThreeCards == true)
                    if (stats.n3BestTime == 0 || stats.n3BestTime > Common.instance.timePlayedSoFar) {
                    	stats.n3BestTime = Common.instance.timePlayedSoFar;
                    }
                break;
            }
            case 2: // VEGAS
            {
                if (Common.instance.drawThreeCards == false)
                {
                    if (stats.v1BestTime == 0 || stats.v1BestTime > Common.instance.timePlayedSoFar) {
                    	stats.v1BestTime = Common.instance.timePlayedSoFar;
                    }
                }
                if (Common.instance.drawThreeCards == true)
                {
                    if (stats.v3BestTime == 0 || stats.v3BestTime > Common.instance.timePlayedSoFar) {
                    	stats.v3BestTime = Common.instance.timePlayedSoFar;
                    }
                }
                break;
            }
        }

        if (Common.instance.useGooglePlayStore)
    	{
        	if (Front.instance.isSignedIn())
        	{
        		boolean wasNewAchievement = false;
        		// The achievement checks run for any scored win, whether or not the best time
        		// improved. A time under one minute also passes the two-minute test, so both
        		// unlock in one call if neither was unlocked before.
        		if (Common.instance.timePlayedSoFar < 2 * 60 * 1000)
               	{
        			if (Common.instance.ach2Mins != true)
        			{
        				Common.instance.ach2Mins = true;
        				Games.Achievements.unlock(Front.instance.getApiClient(), Common.instance.getText(R.string.gp_ach_2mins).toString());
        				wasNewAchievement = true;
        			}
               	}
        		if (Common.instance.timePlayedSoFar < 1 * 60 * 1000)
               	{
        			if (Common.instance.ach1Min != true)
        			{
        				Common.instance.ach1Min = true;
        				Games.Achievements.unlock(Front.instance.getApiClient(), Common.instance.getText(R.string.gp_ach_1min).toString());
        				wasNewAchievement = true;
        			}
               	}
        		// Any new achievement saves settings so its flag persists, then shows a toast and
        		// opens the Play Games achievements screen.
        		if (wasNewAchievement)
        		{
        			Common.instance.settingsDirty = true;
                    Common.instance.saveSettings();
    				Common.instance.showShortToastRes(R.string.GPS_NewAchievement);
    				Front.instance.startActivityForResult(Games.Achievements.getAchievementsIntent(Front.instance.getApiClient()), 0);
        		}
        	}
    	}
    }
    
    final void loadFromCloud() {
    	try {
    		// Leaves quietly if Play services are off, and logs a warning if the user is not
    		// signed in or the client is not connected.
    		if (!Common.instance.useGooglePlayStore) return;
    		if (!Front.instance.isSignedIn()) {
    			Logger.warn("Scores", "Unexpected load attempt (1)");
    			return;
    		}
    		if (!Front.instance.getApiClient().isConnected()) {
    			Logger.warn("Scores", "Unexpected load attempt (2)");
    			return;
    		}
        	
        	// The picker shows no add button, allows deletion, and -1 sets no limit on the number
        	// of snapshots listed.
        	Intent intent = Games.Snapshots.getSelectSnapshotIntent(Front.instance.getApiClient()
        		, getText(R.string.scores_Saved_Scores).toString()
        		, false, true, -1);

        	String message = getText(R.string.scores_Loading_Score).toString();
        	// The dialog is shown before the picker starts; onActivityResult dismisses it on every
        	// return.
        	showProgressDialog(message);
        	startActivityForResult(intent, RC_SELECT_SNAPSHOT);
    	} catch (Exception _e) { Logger.error("Scores", "loadCurrentScoreFromGooglePlayStore()", _e);
	    } catch (Error _e) { Logger.error("Scores", "loadCurrentScoreFromGooglePlayStore()", _e); }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
    	
    	super.onActivityResult(requestCode, responseCode, intent);
    	
    	// Dismissed first, whatever the request code, so a cancelled picker never leaves the
    	// dialog on screen.
    	dismissProgressDialog();
    	
    	if (requestCode == RC_SELECT_SNAPSHOT) {
    		try {
    			Logger.info("Scores", "onActivityResult: RC_SELECT_SNAPSHOT, resultCode = " + responseCode);
	    		// Cancelled or empty results do nothing more; a picker result without snapshot
	    		// metadata shows a failure toast.
	    		if (responseCode == Activity.RESULT_OK && intent != null) {
	    			Bundle extras = intent.getExtras();
	    			SnapshotMetadata snapshotMetadata = Games.Snapshots.getSnapshotFromBundle(extras);
	    			
	    			if (snapshotMetadata == null) {
	    				Common.instance.showShortToastRes(R.string.scores_Failed_Load);
	    				return;
	    			} else {
	    				String title = snapshotMetadata.getUniqueName();
	    				loadSnapshot(title);
	    			}
	    		}
    		} catch (Exception _e) { Logger.error("Scores", "onActivityResult()", _e);
    		} catch (Error _e) { Logger.error("Scores", "onActivityResult()", _e); }
    	}
	}
    	
    private void loadSnapshot(String title) {
		// Opens by unique name with creation turned off, so a snapshot that no longer exists is
		// not created. The call returns a pending result at once.
		PendingResult<Snapshots.OpenSnapshotResult> p = 
				Games.Snapshots.open(Front.instance.getApiClient(), title, false);
		
		String message = getText(R.string.scores_Loading_Score).toString();
    	// A new dialog is shown for the open step; the callback built with this activity receives
    	// the result when it arrives.
    	showProgressDialog(message);
    	
		try {    		
			p.setResultCallback(new ScoresSnapshotCallback(this));			
		} catch (Exception _e) { Logger.error("Scores", "savedGamesLoad() 2", _e);
		} catch (Error _e) { Logger.error("Scores", "savedGamesLoad() 2", _e); }
	}

    public void showProgressDialog(String message) {
    	try {
    		// Creates the dialog once and only replaces its message afterwards; any failure while
    		// showing is logged rather than thrown.
    		if (progressDialog == null) {
    			progressDialog = new ProgressDialog(this);
    			progressDialog.setIndeterminate(true);
    		}
    		
    		progressDialog.setMessage(message);
    		progressDialog.show();
    	} catch (Exception _e) { Logger.error("Scores", "showProgressDialog()", _e);
    	} catch (Error _e) { Logger.error("Scores", "showProgressDialog()", _e); }
    }
    
    public void dismissProgressDialog() {
    	try {
    		// Safe to call when no dialog was ever created or it is already hidden.
    		if (progressDialog != null && progressDialog.isShowing()) {
    			progressDialog.dismiss();
    		}
    	} catch (Exception _e) { Logger.error("Scores", "dismissProgressDialog()", _e);
    	} catch (Error _e) { Logger.error("Scores", "dismissProgressDialog()", _e); }
    }
    
    public static boolean hasNoGames() {
    	// True only when all four played counters are zero.
    	return stats.n3Played == 0
    		&& stats.n1Played == 0
    		&& stats.v3Played == 0
    		&& stats.v1Played == 0;
    }
    
    @SuppressLint("NewApi")
	public void applyZoom(Float x, Float y, PointF focal) {
    	// The pivot is set before scaling so the view grows around the focal point rather than its
    	// top-left corner. x and y are boxed Floats, so null throws when they are unboxed.
    	scoresScroll.setPivotX(focal.x);
    	scoresScroll.setPivotY(focal.y);
    	scoresScroll.setScaleX(x);
    	scoresScroll.setScaleY(y);
    }

    float pointerDistance(MotionEvent event) {
        // Requires at least two pointers, or index 1 throws. Example: points (0,0) and (3,4) give
        // 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    void pointerMidpoint(PointF point, MotionEvent event) {
        // Writes into the given point: (0,0) and (4,6) give (2,3).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    /**
     * Created with the other field initializers but attached only in onWindowFocusChanged, when
     * the table fits without scrolling.
     */
    @SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener touchListener = new ScoresTouchListener(this);
}
