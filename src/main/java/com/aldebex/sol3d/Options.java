/*
 * Runs the settings screen and edits the shared settings held in Common.instance. onCreate copies
 * each setting into its widget, wires clicks and seek changes to separate listener objects, and
 * records the scoring mode, draw count and winnable flag as they were on entry. onPause writes the
 * spinner and seek bar values back, compares the recorded values to mark scoring changes, and
 * saves. On layouts without the tablet form, three tab buttons show one panel at a time, and the
 * chosen tab is kept across instances. A custom background goes through a storage permission
 * check, then the system image picker, then onActivityResult, which stores the image URI and
 * reloads the background.
 */
package com.aldebex.sol3d;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldebex.sol3d.actor.CardImages;
import com.aldebex.sol3d.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OnColorSelectedListener so a color picker can report a new background color and
 * brightness back to this screen.
 */
public class Options extends Activity implements OnColorSelectedListener {

	/**
	 * Static so the open tab survives the activity being recreated; 0 means no tab yet, and
	 * onResume then falls back to the first tab.
	 */
	private static int lastTabId = 0;

	private final String tag = "Options";

	private LinearLayout tabPanel1;
	private LinearLayout tabPanel2;
	private LinearLayout tabPanel3;
	private Button tabButton1;
	private Button tabButton2;
	private Button tabButton3;

	private CheckBox timerCheckBox;
	private SeekBar soundBar;

	RadioButton oneCardButton;
	RadioButton threeCardsButton;
	CheckBox soundCheckBox;
	RadioButton normalScoreButton;
	RadioButton vegasScoreButton;
	RadioButton noneScoreButton;
	private TextView sortOrderText;
	RadioButton leftButton;
	RadioButton rightButton;
    CheckBox rotateCheckBox;
	private TextView difficultyLabel;
	Spinner difficultySpinner;
	private Spinner hintDelaySpinner;
	private Spinner adSpinner;
	private Button colorButton;
	private SeekBar animSpeedBar;
	private CheckBox gpsCheckBox;

	/**
	 * Values on entry to the screen, set at the end of onCreate and compared in onPause to decide
	 * whether scoring changed.
	 */
	private int savedScoreMode = 0;
	private boolean savedDrawThree = true;
	private boolean savedWinnable = true;

	/**
	 * Set in onCreate so code holding no reference can reach the running screen; the permission
	 * requests below pass it as their activity.
	 */
	public static Options current;

	/**
	 * Each listener is built with this activity so it can reach the widgets and update methods.
	 */
	private View.OnClickListener tabClickListener = new OptionsTabClickListener(this);

	private View.OnClickListener optionClickListener = new OptionsSettingClickListener(this);

	private SeekBar.OnSeekBarChangeListener soundSeekListener = new OptionsSeekBarListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);

		current = this;
		Common.currentActivity = this;

		// Orientation follows the shared reverseLandscape flag, the same way SuitOrder does it.
		if ( Common.reverseLandscape ) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE /* 8 */ );
		} else {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE /* 6 */ );
		}

		// The tab widgets are only looked up when Common.isTablet() is false; any failure while
		// wiring them, such as a null pointer from a missing view, sets Common.forceTablet instead
		// of ending onCreate.
		if ( !Common.isTablet() ) {
			try {
				tabPanel1 = (LinearLayout) findViewById(R.id.ll1);
				tabPanel2 = (LinearLayout) findViewById(R.id.ll2);
				tabPanel3 = (LinearLayout) findViewById(R.id.ll3);
				tabButton1 = (Button) findViewById(R.id.ivTab1);
				tabButton1.setOnClickListener(tabClickListener);
				tabButton2 = (Button) findViewById(R.id.ivTab2);
				tabButton2.setOnClickListener(tabClickListener);
				tabButton3 = (Button) findViewById(R.id.ivTab3);
				tabButton3.setOnClickListener(tabClickListener);
			} catch (Exception | Error e) {
				Common.forceTablet = true;
			}
		}

		// The listener is attached, but hideView is called straight after on the same view.
		View pro = findViewById(R.id.ivOpGetPro);
		pro.setOnClickListener(optionClickListener);
		Common.instance.hideView(R.id.ivOpGetPro);

		findViewById(R.id.ivOpWhatsNew).setOnClickListener(optionClickListener);

		Common.instance.setupSubtitle(R.id.tvOpScoring);

		// Mode 1 checks the normal button, 2 the Vegas button and 0 the none button, so exactly
		// one is checked for a mode from 0 to 2.
		normalScoreButton = Common.instance.setupRadioButton(R.id.rbOpNormalScore, optionClickListener, Common.instance.scoringMode == 1);
		vegasScoreButton = Common.instance.setupRadioButton(R.id.rbOpVegasScore, optionClickListener, Common.instance.scoringMode == 2);
		noneScoreButton = Common.instance.setupRadioButton(R.id.rbOpNoneScore, optionClickListener, Common.instance.scoringMode == 0);
		timerCheckBox = Common.instance.setupCheckBox(R.id.cbOpTimer, optionClickListener, Common.instance.timerRunning);

		Common.instance.setupSubtitle(R.id.tvOpDealCount);

		soundBar = (SeekBar) findViewById(R.id.sbOsSound);
		soundBar.setOnSeekBarChangeListener( soundSeekListener );

		oneCardButton = Common.instance.setupRadioButton(R.id.rbOp1Card, optionClickListener, !Common.instance.drawThreeCards);
		threeCardsButton = Common.instance.setupRadioButton(R.id.rbOp3Cards, optionClickListener, Common.instance.drawThreeCards);
		soundCheckBox = Common.instance.setupCheckBox(R.id.cbOpSound, optionClickListener, Common.instance.soundEnabled);
		findViewById(R.id.bOpIndivSounds).setOnClickListener(optionClickListener);

		// This checkbox is not kept in a field; the listener reacts to it, and
		// updateDifficultySpinner reads winnableGames to enable or disable the difficulty
		// controls.
		Common.instance.setupCheckBox(R.id.cbOpWinnable, optionClickListener, Common.instance.winnableGames);

		difficultyLabel = (TextView) findViewById(R.id.tvOpDifficulty);
		difficultyLabel.setOnClickListener(optionClickListener);

		difficultySpinner = (Spinner) findViewById(R.id.spOpDifficulty);
		StyledArrayAdapter difficultyAdapter = new StyledArrayAdapter(this,
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.options_difficulties));
		difficultyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// winnableOnly tells the adapter this list belongs to the winnable option;
		// updateDifficultySpinner rebinds it when that option changes.
		difficultyAdapter.winnableOnly = true;
		difficultySpinner.setAdapter(difficultyAdapter);
		// The stored difficulty is used directly as the item position, and onPause stores the
		// selected position back the same way.
		difficultySpinner.setSelection(Common.instance.difficulty);
		updateDifficultySpinner();

		Common.instance.setupCheckBox(R.id.cbOpShowHint, optionClickListener, Common.instance.showHint);

		hintDelaySpinner = (Spinner) findViewById(R.id.spOpHintDelay);
		StyledArrayAdapter hintAdapter = new StyledArrayAdapter(this,
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.options_hintDelay));
		hintAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hintAdapter.hintOnly = true;
		hintDelaySpinner.setAdapter(hintAdapter);
		// The hint delay is stored in seconds, not as a position, so selectHintDelay converts it
		// before updateHintDelaySpinner reads the position.
		selectHintDelay();
		updateHintDelaySpinner();

		adSpinner = (Spinner) findViewById(R.id.spOpAdSetting);
		StyledArrayAdapter adAdapter = new StyledArrayAdapter(this,
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.options_adOptions));
		adAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adSpinner.setAdapter(adAdapter);
		adSpinner.setSelection(Common.instance.adSetting);
		refreshAdSpinner();
		
		// On the pro version both the ad spinner and its label are hidden, but onPause still reads
		// the spinner into adSetting.
		adSpinner.setVisibility(Common.proVersion ? View.GONE : View.VISIBLE);
		findViewById(R.id.tvOpAds).setVisibility(Common.proVersion ? View.GONE : View.VISIBLE);

		animSpeedBar = (SeekBar) findViewById(R.id.sbOpAnimSpeed);
		animSpeedBar.setProgress(Common.instance.animationSpeed);

		Common.instance.setupButton(R.id.bOpMainButtons, optionClickListener);
		findViewById(R.id.ivOpBacking).setOnClickListener(optionClickListener);

		findViewById(R.id.tvOpFacing).setOnClickListener(optionClickListener);
		findViewById(R.id.ivOpFacing).setOnClickListener(optionClickListener);
		findViewById(R.id.ivOpDownload).setOnClickListener(optionClickListener);

		colorButton = Common.instance.setupButton(R.id.bOpChangeColor, optionClickListener);
		Common.instance.setupButton(R.id.bOpChangeTexture, optionClickListener);
		// Calls the color callback with the stored values to paint colorButton, so colorButton
		// must already be assigned on the line above.
		this.onColorSelected(Common.instance.backgroundColor, Common.instance.backgroundBrightness);

        Common.instance.setupSubtitle(R.id.tvOpCustomImage).setOnClickListener(optionClickListener);
        findViewById(R.id.ivOpCustomImage).setOnClickListener(optionClickListener);

        rotateCheckBox = Common.instance.setupCheckBox(R.id.cbOpRotate, optionClickListener, Common.instance.customImageRotate);

		Common.instance.setupSubtitle(R.id.tvOpDealPosition);

		leftButton = Common.instance.setupRadioButton(R.id.rbOpLeft, optionClickListener, !Common.instance.deckOnRight);
		rightButton = Common.instance.setupRadioButton(R.id.rbOpRight, optionClickListener, Common.instance.deckOnRight);

		sortOrderText = Common.instance.setupHeading(R.id.bOpSortOrder);
		sortOrderText.setOnClickListener( optionClickListener );
		this.updateSortOrderLabel();

		Common.instance.setupCheckBox(R.id.cbOpAutoPlay, optionClickListener, Common.instance.autoPlay);
		Common.instance.setupCheckBox(R.id.cbOpSingleClick, optionClickListener, Common.instance.singleClick);
		Common.instance.setupCheckBox(R.id.cbOpShowWinningAnim, optionClickListener, Common.instance.showWinningAnim);
		Common.instance.setupCheckBox(R.id.cbOpMotionBlur, optionClickListener, Common.instance.motionBlur );
		Common.instance.setupCheckBox(R.id.cbOpShadows, optionClickListener, Common.instance.drawShadows );
		Common.instance.setupCheckBox(R.id.cbOpHighlightSelected, optionClickListener, Common.instance.highlightSelected );
		Common.instance.setupCheckBox(R.id.cbOpStraightenCards, optionClickListener, Common.instance.straightenCards );

		// When the store is not allowed, the checkbox is hidden and the flag is forced off before
		// setupCheckBox, so the hidden box shows false.
		if ( !Common.isStoreAllowed() ) {
			findViewById(R.id.cbOpGPS).setVisibility(View.INVISIBLE);
			Common.instance.useGooglePlayStore = false;
		}
		gpsCheckBox = Common.instance.setupCheckBox(R.id.cbOpGPS, optionClickListener, Common.instance.useGooglePlayStore);

		TextView text1 = (TextView) findViewById(R.id.tvOpTableLook);
		// OR-ing the underline flag in keeps the paint flags the text view already has.
		text1.setPaintFlags(text1.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		TextView text2 = (TextView) findViewById(R.id.tvOpCardLook);
		text2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG
				| text2.getPaintFlags());

		Common.instance.setupButton(R.id.bOpClose, optionClickListener);

		// Snapshots for onPause; scoringChanged is cleared so that only changes made on this
		// screen set it again.
		savedScoreMode = Common.instance.scoringMode;
		savedDrawThree = Common.instance.drawThreeCards;
		savedWinnable = Common.instance.winnableGames;

		Common.instance.scoringChanged = false;
	}

	/**
	 * Checked buttons get the highlight color and unchecked ones white; the color only reflects
	 * the state at the time of the call, and null buttons are ignored.
	 */
	void updateRadioColor( RadioButton radioButton ) {
		if ( radioButton == null ) {
			return;
		}
		String color = radioButton.isChecked() ? "#33b5e5" : "#ffffff";
		radioButton.setTextColor( Color.parseColor( color ) );
	}

	@Override
	public void onPause() {

		super.onPause();

		// Any scoring change marks scoringChanged. A draw-count change only counts while scoring is
		// on (mode > 0).
		if (savedScoreMode != Common.instance.scoringMode) {
			Common.instance.scoringChanged = true;
		}
		if (Common.instance.scoringMode > 0
				&& savedDrawThree != Common.instance.drawThreeCards) {
			Common.instance.scoringChanged = true;
		}
		if (savedWinnable != Common.instance.winnableGames) {
			Common.instance.skipWinnableQuestion = false;
			Common.instance.scoringChanged = true;
		}

		// Spinners and the animation seek bar are only copied into Common.instance here, so their
		// new values take effect once the screen pauses.
		Common.instance.difficulty = difficultySpinner.getSelectedItemPosition();
		Common.instance.hintAfterSeconds = this.readHintDelay();
		Common.instance.adSetting = adSpinner.getSelectedItemPosition();
		Common.instance.animationSpeed = this.animSpeedBar.getProgress();

		// settingsDirty is set before saveSettings so the save includes the values just copied.
		Common.instance.settingsDirty = true;
		Common.instance.saveSettings();
	}

	@Override
	public void onResume() {

		super.onResume();

		Common.currentActivity = this;

		if (lastTabId == 0) {
			lastTabId = R.id.ivTab1;
		}
		// On tablets updateTabs returns at once, so the lookup result is unused there.
		this.updateTabs(findViewById(lastTabId));

		// These widgets are refreshed from Common.instance on each resume because other screens
		// can change the values; SuitOrder, for example, writes baseOrder when it stops, which
		// updateSortOrderLabel then shows.
		timerCheckBox.setChecked(Common.instance.timerRunning);
		soundCheckBox.setChecked(Common.instance.soundEnabled);

		updateSortOrderLabel();

		soundBar.setProgress(Common.instance.volume);
		updateSoundLabel();

		gpsCheckBox.setChecked(Common.instance.useGooglePlayStore);

		leftButton.setChecked(!Common.instance.deckOnRight);
		rightButton.setChecked(Common.instance.deckOnRight);

		// Radio colors are redone after the checked states above are restored.
		updateRadioColor( this.normalScoreButton );
		updateRadioColor( this.vegasScoreButton );
		updateRadioColor( this.noneScoreButton );
		updateRadioColor( this.oneCardButton );
		updateRadioColor( this.threeCardsButton );
		updateRadioColor( this.leftButton );
		updateRadioColor( this.rightButton );

	}

	/**
	 * Volume keys change the in-app volume one step at a time, clamped to 0..100, and are consumed
	 * so the system volume is left alone; for example, up at 100 gives 101 and is clamped back to
	 * 100.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			Common.instance.volume++;
			if (Common.instance.volume > 100) {
				Common.instance.volume = 100;
			}
			this.soundBar.setProgress(Common.instance.volume);
			updateSoundLabel();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Common.instance.volume--;
			if (Common.instance.volume < 0) {
				Common.instance.volume = 0;
			}
			this.soundBar.setProgress(Common.instance.volume);
			updateSoundLabel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Releasing either volume key plays a sound at the new level and consumes the event; other
	 * keys go to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Common.instance.playSound(5);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Marks the tab whose button is view as pressed, with white text and its panel shown, and dims
	 * and hides the other two; a view that matches no tab hides all three panels.
	 */
	void updateTabs(View view) {

		if (Common.isTablet()) {
			return;
		}

		// lastTabId is kept only when view is a Button; otherwise it stays 0, and the next
		// onResume falls back to the first tab.
		lastTabId = 0;

		if (view != null && view instanceof Button) {
			lastTabId = view.getId();
		}

		tabButton1.setBackgroundResource(view == tabButton1 ? R.drawable.options_tab_pressed
				: R.drawable.options_tab_unpressed);
		tabButton2.setBackgroundResource(view == tabButton2 ? R.drawable.options_tab_pressed
				: R.drawable.options_tab_unpressed);
		tabButton3.setBackgroundResource(view == tabButton3 ? R.drawable.options_tab_pressed
				: R.drawable.options_tab_unpressed);

		tabButton1.setTextColor(view == tabButton1 ? Color.WHITE
				: 0xff7f7f7f);
		tabButton2.setTextColor(view == tabButton2 ? Color.WHITE
				: 0xff7f7f7f);
		tabButton3.setTextColor(view == tabButton3 ? Color.WHITE
				: 0xff7f7f7f);

		tabPanel1.setVisibility(view == tabButton1 ? View.VISIBLE : View.GONE);
		tabPanel2.setVisibility(view == tabButton2 ? View.VISIBLE : View.GONE);
		tabPanel3.setVisibility(view == tabButton3 ? View.VISIBLE : View.GONE);
	}

	/**
	 * An empty customImage loads the built-in background. Otherwise the custom image is loaded;
	 * success sets texture 12, and failure logs, sets texture 1 and reloads the built-in
	 * background. Any throw takes the same fallback, and a second throw is only logged. Only the
	 * built-in paths reset the renderer here.
	 */
	final void doBackgroundChange() {
		try {
			if ("".equals(Common.instance.customImage)) {
				CardImages.loadBackground();
				Front.instance.renderer.reset();
			} else if (CardImages.loadCustomBackground()) {
				Common.instance.backgroundTexture = 12;
			} else {
				Logger.info(tag, "doBackgroundChange() background load fail");
				Common.instance.backgroundTexture = 1;
				CardImages.loadBackground();
				Front.instance.renderer.reset();
			}
		} catch (Exception | Error e) {
			Logger.error(tag, "doBackgroundChange() 1", e);
			try {
				Common.instance.backgroundTexture = 1;
				CardImages.loadBackground();
				Front.instance.renderer.reset();
			} catch (Exception | Error e2) {
				Logger.error(tag, "doBackgroundChange() 2", e2);
			}
		}
	}

	/**
	 * Enables the label and spinner only while winnable games are on. Setting the same adapter
	 * again makes the spinner rebuild its item views with the adapter's styling; setAdapter can
	 * move the selection, so the position is saved first and restored.
	 */
	final void updateDifficultySpinner() {
		int pos = difficultySpinner.getSelectedItemPosition();
		difficultyLabel.setEnabled(Common.instance.winnableGames);
		difficultySpinner.setEnabled(Common.instance.winnableGames);
		SpinnerAdapter adapter = difficultySpinner.getAdapter();
		difficultySpinner.setAdapter(adapter);
		difficultySpinner.setSelection(pos);
	}

	/**
	 * Same rebind as updateDifficultySpinner, with the spinner enabled only while hints are shown.
	 */
	final void updateHintDelaySpinner() {
		int pos = hintDelaySpinner.getSelectedItemPosition();
		hintDelaySpinner.setEnabled(Common.instance.showHint);
		SpinnerAdapter adapter = hintDelaySpinner.getAdapter();
		hintDelaySpinner.setAdapter(adapter);
		hintDelaySpinner.setSelection(pos);
	}

	/**
	 * Maps stored seconds 0, 1, 2, 3, 5, 10, 15 and 20 to positions 0 through 7; any other value
	 * selects position 4, so a stored 7 shows as 5 seconds.
	 */
	private void selectHintDelay() {
		int pos = 0;
		int hint = Common.instance.hintAfterSeconds;
		switch( hint ) {
			case 0:
				pos = 0;
				break;
			case 1:
				pos = 1;
				break;
			case 2:
				pos = 2;
				break;
			case 3:
				pos = 3;
				break;
			case 5:
				pos = 4;
				break;
			case 10:
				pos = 5;
				break;
			case 15:
				pos = 6;
				break;
			case 20:
				pos = 7;
				break;
			default:
				pos = 4;
				break;
		}
		this.hintDelaySpinner.setSelection( pos );
	}
	
	/**
	 * Inverse of selectHintDelay: positions 0 through 7 give 0, 1, 2, 3, 5, 10, 15 and 20 seconds,
	 * and any other position gives 5.
	 */
	private int readHintDelay() {
		int pos = hintDelaySpinner.getSelectedItemPosition();
		int hint = 5;
		switch ( pos ) {
		case 0:
			hint = 0;
			break;
		case 1:
			hint = 1;
			break;
		case 2:
			hint = 2;
			break;
		case 3:
			hint = 3;
			break;
		case 5:
			hint = 10;
			break;
		case 6:
			hint = 15;
			break;
		case 7:
			hint = 20;
			break;
		case 4:
		default:
			hint = 5;
			break;
		}
		return hint;
	}

	/**
	 * Rebinds the same adapter to redraw the items, keeping the selected position.
	 */
	private void refreshAdSpinner() {
		int pos = adSpinner.getSelectedItemPosition();
		SpinnerAdapter adapter = adSpinner.getAdapter();
		adSpinner.setAdapter(adapter);
		adSpinner.setSelection(pos);
	}

	/**
	 * Both values are stored, but the button only shows the color; brightness does not change the
	 * button.
	 */
	@Override
	public void onColorSelected(int color, int brightness) {
		Common.instance.backgroundColor = color;
		Common.instance.backgroundBrightness = brightness;
		this.colorButton.setBackgroundColor(Common.instance.backgroundColor);
	}

	/**
	 * The picker is only started when some activity can handle the pick intent, otherwise nothing
	 * happens. Its result comes back in onActivityResult with request code 0.
	 */
	final void pickCustomImage() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(intent, 0);
			}
		} catch (Exception | Error e) {
			Logger.error(tag, "pickCostomImage()", e);
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent intent) {
		Logger.info(tag, "onActivityResult() Start" );
		try {
			super.onActivityResult(requestCode, resultCode, intent);
			// A cancelled pick, or a result with no data or no URI, changes nothing.
			if (resultCode == RESULT_OK && intent != null) {
				Uri uri = intent.getData();
				if ( uri != null ) {
					// The path is saved before loading, so it is kept even if doBackgroundChange
					// falls back to texture 1.
					Common.instance.customImage = uri.toString();
					Common.instance.settingsDirty = true;
					Common.instance.saveSettings();
					// wallpaperLocked is set before the reload, while the image is being loaded.
					CardImages.wallpaperLocked = true;
					doBackgroundChange();
				}
			}
		} catch (Exception | Error e) {
			Logger.error(tag, "onActivityResult()", e);
		}
		Logger.info(tag, "onActivityResult() Finish" );
	}

	/**
	 * With sortBases off, shows the unsorted label. Otherwise shows the sort heading and then four
	 * strings in baseOrder order, each baseOrder value 0..3 choosing both its string and color:
	 * values 0 and 1 are black, 2 and 3 red. For example, baseOrder {2, 0, 3, 1} shows options_D,
	 * options_S, options_H and options_C colored red, black, red, black.
	 */
	private void updateSortOrderLabel() {

		if ( !Common.instance.sortBases ) {
			this.sortOrderText.setText(R.string.options_UnSort_Order);
			return;
		}

		final int[] resName = { R.string.options_S, R.string.options_C,
				R.string.options_D, R.string.options_H };
		final int colour[] = { Color.BLACK, Color.BLACK, Color.RED, Color.RED };

		SpannableStringBuilder builder = new SpannableStringBuilder();

		SpannableString sorted = new SpannableString(getText(R.string.options_Sort_Order) + " ");
		builder.append(sorted);

		for (int i = 0; i < 4; i++) {
			CharSequence text = getText(resName[Common.instance.baseOrder[i]]);
			SpannableString s = new SpannableString(text);
			s.setSpan(new ForegroundColorSpan(colour[Common.instance.baseOrder[i]]), 0, s.length(), 0);
			builder.append(s);
		}

		sortOrderText.setText(builder, TextView.BufferType.SPANNABLE);
	} 

	/**
	 * Locale.US keeps the digits in ASCII whatever the device locale, and %% prints a literal
	 * percent sign, so volume 40 gives the sound label followed by "(40%) ".
	 */
	final void updateSoundLabel() {
		soundCheckBox.setText(String.format(Locale.US, "%s(%d%%) ", getText(R.string.options_Sound).toString(), Common.instance.volume));
	}
	
	/**
	 * Tags the storage permission request so onRequestPermissionsResult can recognise its reply.
	 */
	private static final int permissionRequestCode = 124;

	/**
	 * When write access is already granted, no permission is added to the list and the picker
	 * opens at once. When it is missing, a request is sent and picking waits for
	 * onRequestPermissionsResult.
	 */
	final void requestStoragePermission() {
		List<String> permissionsNeeded = new ArrayList<String>();
		List<String> permissionsList = new ArrayList<String>();
		if (!requestPermissionIfNeeded(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			permissionsNeeded.add("Write External Storage");
		}

		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				for (int i = 0; i < permissionsNeeded.size(); i++) {
					ActivityCompat.requestPermissions(Options.current, permissionsList.toArray(new String[permissionsList.size()]), permissionRequestCode);
				}
				Logger.info(tag, "4");
				return;
			}
			ActivityCompat.requestPermissions(Options.current, permissionsList.toArray(new String[permissionsList.size()]), permissionRequestCode);
			return;
		}
		pickCustomImage();
	}

	/**
	 * Returns true when the permission is already granted. Otherwise it adds the permission to
	 * permissionsList and returns whether the system advises showing a rationale, and a false
	 * result adds a name to the caller's permissionsNeeded list.
	 */
	private boolean requestPermissionIfNeeded(List<String> permissionsList, String permission) {
		if (ContextCompat.checkSelfPermission(Common.instance, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			return ActivityCompat.shouldShowRequestPermissionRationale(Options.current, permission);
		}
		return true;
	}

    /**
     * The map starts with write access marked granted and is then overwritten by each returned
     * permission and result pair; the picker opens when the final entry for write access is
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Logger.info(tag, "onRequestPermissionsResult() Start");
        if (requestCode == permissionRequestCode) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                pickCustomImage();
            }
        }
    }

}
