/*
 * Drives the Options screen, its sub-screens, Help and About with real clicks, touches and
 * seek-bar changes under Robolectric. Each test then checks both the stored preferences and what
 * Front or the Deck does with them. Every test starts from Start.launch, which brings Front up
 * with its renderer and first frames. The open and close helpers pass the activity lifecycle from
 * one controller to the next as Android would, so each screen saves on Close and the screen below
 * resumes and applies the change. Preferences are read straight from the "prefs" file, and Front's
 * drawing is stepped by hand through Start.frames.
 */
package com.aldebex.sol3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldebex.sol3d.actor.CardImages;
import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.solve.GameState;
import com.aldebex.sol3d.solve.Solver;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;

/** Options on its three tabs, its sub-screens, Help and About, reached from Front's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {
	/**
	 * Front's controller. Every screen opened from the menu stacks on it, and closing back to it
	 * resumes it, which runs the code that applies changed settings.
	 */
	private ActivityController<Front> front;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a Front that has been set up, had its surface created and changed,
		// and drawn five frames.
		front = Start.launch();
	}

	/**
	 * Clicks the button, then sets up the activity that the click started. Start.open fails if the
	 * started screen is not cls.
	 */
	private <T extends Activity> ActivityController<T> open(ActivityController<?> from, int button, Class<T> cls) {
		click(from.get(), button);
		return Start.open(from, cls);
	}

	/** The screen closes itself with its Close button. */
	private void close(ActivityController<?> screen, int button, ActivityController<?> back) {
		// The Close click must finish the screen first, because Start.close asserts isFinishing
		// before it pauses the screen and resumes back.
		click(screen.get(), button);
		Start.close(screen, back);
	}

	private <T extends Activity> ActivityController<T> menu(int item, Class<T> cls) {
		// The menu items only appear after the menu icon is clicked, so the icon is clicked before
		// the item that opens cls.
		click(front.get(), R.id.ivFrMenu);
		return open(front, item, cls);
	}

	private ActivityController<Options> options(int tab) {
		ActivityController<Options> options = menu(R.id.miFrOptions, Options.class);
		// Each tab's controls are visible only on that tab, so the tab image is clicked before any
		// of its controls are used.
		click(options.get(), tab);
		return options;
	}

	private static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so the assert catches an
		// id that is bound to an inert view; a missing id throws a NullPointerException instead.
		assertTrue(a.findViewById(id).performClick());
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now and meta state is 0. The event goes straight to
		// the view's own dispatchTouchEvent, not through the window.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static SharedPreferences prefs() {
		// The same file the app writes its settings to, read here apart from any fields Common
		// caches.
		return Common.instance.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void optionsTabsStoreAndApply() {
		ActivityController<Options> options = options(R.id.ivTab1);
		Activity o = options.get();
		// The options helper has already shown tab 1. Each later tab click hides the previous
		// panel, which the test checks through the visibility of ll1, ll2 and ll3.
		assertEquals(View.VISIBLE, o.findViewById(R.id.ll1).getVisibility());
		click(o, R.id.rbOpVegasScore);
		click(o, R.id.rbOp1Card);
		((Spinner) o.findViewById(R.id.spOpDifficulty)).setSelection(3);
		((Spinner) o.findViewById(R.id.spOpHintDelay)).setSelection(7);
		click(o, R.id.ivTab2);
		assertEquals(View.GONE, o.findViewById(R.id.ll1).getVisibility());
		assertEquals(View.VISIBLE, o.findViewById(R.id.ll2).getVisibility());
		click(o, R.id.cbOpMotionBlur);
		click(o, R.id.ivTab3);
		assertEquals(View.GONE, o.findViewById(R.id.ll2).getVisibility());
		assertEquals(View.VISIBLE, o.findViewById(R.id.ll3).getVisibility());
		click(o, R.id.rbOpRight);
		close(options, R.id.bOpClose, front);
		// Preferences are checked only after Close, because that is when Options has written them.
		// Spinner position 7 is stored as 20, so HintAfterSeconds holds a value and not the
		// position.
		assertEquals(2, prefs().getInt("keepScore", -1));
		assertFalse(prefs().getBoolean("drawThreeCards", true));
		assertFalse(prefs().getBoolean("motionBlur", true));
		assertEquals(3, prefs().getInt("difficulty", -1));
		assertEquals(20, prefs().getInt("HintAfterSeconds", -1));
		assertTrue(prefs().getBoolean("deckOnRight", false));
		// The scoring change deals a new Vegas game; the icons move away from the deck.
		assertEquals(-52, Common.instance.getScore());
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) front.get().menuIcon.getLayoutParams();
		// With the deck on the right, getRules holds RelativeLayout.TRUE at ALIGN_PARENT_LEFT for
		// Front's menu icon.
		assertEquals(RelativeLayout.TRUE, p.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
	}

	@Test
	public void frontButtonsScreen() {
		// This must be set before options() opens the screens, so that OptionMain sees no
		// permanent menu key when it reads the configuration.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		ActivityController<Options> options = options(R.id.ivTab3);
		ActivityController<OptionMain> main = open(options, R.id.bOpMainButtons, OptionMain.class);
		Activity m = main.get();
		// Without a hardware menu key the menu button cannot be switched off.
		click(m, R.id.cbOmShowMenuButton);
		assertTrue(((CheckBox) m.findViewById(R.id.cbOmShowMenuButton)).isChecked());
		click(m, R.id.cbOmShowSoundButton);
		click(m, R.id.cbOmShowUndoButton);
		((SeekBar) m.findViewById(R.id.sbOmButtonSize)).setProgress(9);
		((SeekBar) m.findViewById(R.id.sbOmOpaque)).setProgress(10);
		// The screens close in stack order, OptionMain back to Options and then Options back to
		// Front, which shows or hides its icons when it resumes.
		close(main, R.id.bOmClose, options);
		close(options, R.id.bOpClose, front);
		assertFalse(prefs().getBoolean("showSoundButton", true));
		assertFalse(prefs().getBoolean("showUndoButton", true));
		assertEquals(9, prefs().getInt("frontButtonsSize", 0));
		assertEquals(10, prefs().getInt("frontAlpha", 0));
		Front f = front.get();
		assertEquals(View.VISIBLE, f.menuIcon.getVisibility());
		assertEquals(View.GONE, f.soundIcon.getVisibility());
		assertEquals(View.GONE, f.undoIcon.getVisibility());
		// Opacity progress 10 gives the menu icon full alpha.
		assertEquals(1f, f.menuIcon.getAlpha(), 0.001f);
		float density = f.getResources().getDisplayMetrics().density;
		// Size progress 9 comes out as 70 dp. The width is 70 times density rounded half up, so
		// density 1.5 gives (int) 105.5 = 105 pixels.
		assertEquals((int) (70 * density + 0.5f), f.menuIcon.getLayoutParams().width);
	}

	@Test
	public void soundsScreen() throws Exception {
		ActivityController<Options> options = options(R.id.ivTab3);
		ActivityController<OptionSound> sound = open(options, R.id.bOpIndivSounds, OptionSound.class);
		click(sound.get(), R.id.cbOsDeal);
		((SeekBar) sound.get().findViewById(R.id.sbOsVolume)).setProgress(40);
		close(sound, R.id.bOsClose, options);
		// Back in Options, the sound checkbox label carries the chosen volume as a percent,
		// followed by a trailing space.
		assertEquals("Sound (40%) ", text(options.get(), R.id.cbOpSound));
		close(options, R.id.bOpClose, front);
		assertFalse(prefs().getBoolean("playDeal", true));
		assertEquals(40, prefs().getInt("volume", 0));
		// A new game (menu, then "No" to the solution question) shuffles at 40% and deals silently.
		Field pool = Common.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(Common.instance));
		// Clears the sounds played so far, so that only the sounds of the coming deal are checked.
		sounds.clearPlayed();
		click(front.get(), R.id.ivFrMenu);
		click(front.get(), R.id.miFrNewGame);
		// The new-game dialog is posted to the looper, so the looper is idled before the latest
		// dialog is looked up.
		Start.idle(Duration.ofMillis(10));
		ShadowDialog.getLatestDialog().findViewById(R.id.tvNeutral).performClick();
		// A nonzero dealState means the deal animation is running. The loop draws up to 50 batches
		// of 10 frames and stops once it is back at 0.
		assertNotEquals(0, Deck.instance.dealState);
		for (int i = 0; i < 50 && Deck.instance.dealState != 0; i++) Start.frames(10);
		// Volume 40 plays the first shuffle at 0.4 on the left channel.
		assertEquals(0.4f, sounds.getResourcePlaybacks(R.raw.shuffle).get(0).leftVolume, 0.001f);
		assertFalse(sounds.wasResourcePlayed(R.raw.deal));
	}

	@Test
	public void tableColourFromPicker() {
		ActivityController<Options> options = options(R.id.ivTab2);
		click(options.get(), R.id.bOpChangeColor);
		Dialog picker = ShadowDialog.getLatestDialog();
		// The picker dialog's content view holds the colour wheel as its first child.
		View wheel = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		// c is 100 scaled for the screen and is used as the wheel's centre on both axes. The point
		// (1.8c, c) then lies 0.8c right of the centre, on the ring.
		int c = Common.scaleForScreen(100);
		// A touch on the right of the ring picks red at the current brightness (90); the centre takes it.
		touch(wheel, MotionEvent.ACTION_DOWN, c * 1.8f, c);
		touch(wheel, MotionEvent.ACTION_UP, c * 1.8f, c);
		// A pick on the ring leaves the dialog open; only the touch on the centre confirms the
		// colour and closes the dialog.
		assertTrue(picker.isShowing());
		touch(wheel, MotionEvent.ACTION_DOWN, c, c);
		touch(wheel, MotionEvent.ACTION_UP, c, c);
		assertFalse(picker.isShowing());
		close(options, R.id.bOpClose, front);
		assertEquals(Color.rgb(90, 0, 0), prefs().getInt("backgroundColor", 0));
		// The table is cleared with that colour on the next surface.
		float[] clear = new float[4];
		// A dynamic proxy records the four glClearColor arguments and forwards every call to
		// Start.gl, so the renderer still runs in full.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if (m.getName().equals("glClearColor")) for (int i = 0; i < 4; i++) clear[i] = (Float) a[i];
			return m.invoke(Start.gl, a);
		});
		// Recreating the surface makes the renderer clear with the stored colour. The red channel
		// is 90 / 255, about 0.353, and alpha is 1.
		front.get().renderer.onSurfaceCreated(gl, null);
		assertArrayEquals(new float[] { 90 / 255f, 0, 0, 1 }, clear, 0.0001f);
	}

	@Test
	public void tableTexture() {
		ActivityController<Options> options = options(R.id.ivTab2);
		ActivityController<Texture> texture = open(options, R.id.bOpChangeTexture, Texture.class);
		click(texture.get(), R.id.ivTexture3);
		// Picking a texture finishes Texture by itself, with no Close button, so the lifecycle is
		// handed back to Options by hand.
		assertTrue(texture.get().isFinishing());
		texture.pause();
		options.resume();
		close(options, R.id.bOpClose, front);
		assertEquals(3, prefs().getInt("backgroundTexture", -1));
		// The table bitmap must equal background3 pixel for pixel, which shows that choice 3
		// loaded that drawable.
		Bitmap three = BitmapFactory.decodeResource(Common.instance.getResources(), R.drawable.background3);
		assertTrue(CardImages.background.sameAs(three));
	}

	/** Waits for the app's picture loader to finish. */
	private static void joinImageLoad() throws InterruptedException {
		// Finds the loader among all live threads by its simple class name and waits up to 20
		// seconds for each match. The looper is then idled so that results posted to the main
		// thread are applied.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getSimpleName().equals("ImageLoadThread")) t.join(20000);
		Start.idle(Duration.ofMillis(50));
	}

	@Test
	public void customPictureFromGalleryAndRotate() throws Exception {
		Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.gallery";
		info.activityInfo.name = "com.example.gallery.Pick";
		// Registers a fake activity for ACTION_PICK on the external images URI, so that the
		// package manager resolves the intent the screen starts.
		shadowOf(Common.instance.getPackageManager()).addResolveInfoForIntent(gallery, info);
		// The picture: left half red, right half blue.
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		for (int x = 4; x < 8; x++) for (int y = 0; y < 8; y++) picture.setPixel(x, y, Color.BLUE);
		// The PNG goes to the cache directory and is handed back as a file Uri in the result.
		File file = new File(Common.instance.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		ActivityController<Options> options = options(R.id.ivTab2);
		Options o = options.get();
		click(o, R.id.ivOpCustomImage);
		// No gallery runs here; the intent the screen started for a result is taken and answered
		// by hand with receiveResult.
		Intent pick = shadowOf(o).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Backing out of the gallery keeps the table as it was.
		shadowOf(o).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("", Common.instance.customImage);
		shadowOf(o).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		joinImageLoad();
		assertEquals(Uri.fromFile(file).toString(), prefs().getString("customImage", ""));
		Bitmap b = CardImages.background;
		// Pixels 10 in from each side at mid-height show the scaled picture kept its orientation:
		// red on the left, blue on the right.
		assertEquals(Color.RED, b.getPixel(10, b.getHeight() / 2));
		assertEquals(Color.BLUE, b.getPixel(b.getWidth() - 10, b.getHeight() / 2));
		// Rotated a quarter turn: the left (red) half ends at the bottom.
		click(o, R.id.cbOpRotate);
		joinImageLoad();
		close(options, R.id.bOpClose, front);
		assertTrue(prefs().getBoolean("customImageRotate", false));
		// With a custom picture, the texture preference reads 12 and the image is saved as
		// custom_wallpaper.png in the files directory.
		assertEquals(12, prefs().getInt("backgroundTexture", -1));
		b = CardImages.background;
		// Blue at the top centre and red at the bottom centre: the quarter turn moved the left
		// half to the bottom.
		assertEquals(Color.BLUE, b.getPixel(b.getWidth() / 2, 10));
		assertEquals(Color.RED, b.getPixel(b.getWidth() / 2, b.getHeight() - 10));
		assertTrue(new File(Common.instance.getFilesDir(), "custom_wallpaper.png").exists());
	}

	/**
	 * Robolectric creates no real surface, so this plays the surface lifecycle by calling every
	 * callback registered on the view's fake holder.
	 */
	private static void surface(SuitOrderView view, boolean created) {
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			if (created) cb.surfaceCreated(holder);
			else cb.surfaceDestroyed(holder);
		}
	}

	private static void drag(SuitOrderView v, int fromX, int fromY, int toX) {
		// Presses at the design point (fromX, fromY), converted by SuitOrderView.toScreenX/Y, then
		// moves to toX on row 100 and releases there.
		touch(v, MotionEvent.ACTION_DOWN, SuitOrderView.toScreenX(fromX), SuitOrderView.toScreenY(fromY));
		touch(v, MotionEvent.ACTION_MOVE, SuitOrderView.toScreenX(toX), SuitOrderView.toScreenY(100));
		touch(v, MotionEvent.ACTION_UP, SuitOrderView.toScreenX(toX), SuitOrderView.toScreenY(100));
	}

	@Test
	public void suitOrderDragAndSortToggle() {
		ActivityController<Options> options = options(R.id.ivTab3);
		ActivityController<SuitOrder> order = open(options, R.id.bOpSortOrder, SuitOrder.class);
		SuitOrderView view = order.get().findViewById(R.id.sovSoSuitOrderView);
		surface(view, true);
		// A press above the cards picks none; then spades (first) are dragged to the third place.
		drag(view, 115, 10, 400);
		drag(view, 115, 100, 285);
		// Home and back: the surface goes and comes again.
		surface(view, false);
		surface(view, true);
		// The final destroy leaves the view without a surface before Close, as when the screen
		// goes away.
		surface(view, false);
		close(order, R.id.bSoClose, options);
		assertEquals("Foundation order: ♣♦♠♥", text(options.get(), R.id.bOpSortOrder));
		close(options, R.id.bOpClose, front);
		// The new order is saved on Close, and baseOrder2 reads 0 after spades move to third
		// place.
		assertEquals(0, prefs().getInt("baseOrder2", -1));
		// An ace of spades now goes to the third foundation, the ace of clubs to the first.
		assertEquals(12, Deck.instance.findTargetPile(new GameState(), dealtAt(0)));
		assertEquals(10, Deck.instance.findTargetPile(new GameState(), dealtAt(13)));

		options = options(R.id.ivTab3);
		order = open(options, R.id.bOpSortOrder, SuitOrder.class);
		click(order.get(), R.id.cbSoSortBases);
		close(order, R.id.bSoClose, options);
		assertEquals("Foundations in any order", text(options.get(), R.id.bOpSortOrder));
		close(options, R.id.bOpClose, front);
		assertFalse(prefs().getBoolean("sortBases", true));
		// With sortBases off, the ace of spades goes to pile 10 instead of its sorted pile 12.
		assertEquals(10, Deck.instance.findTargetPile(new GameState(), dealtAt(0)));
	}

	/** Deal position of the card with this seat (suit * 13 + level): the deal shuffles them. */
	private static int dealtAt(int seat) {
		// Walks the deal positions from 0 until the card there has the wanted seat.
		int i = 0;
		while (Deck.instance.getCard(i).getSeat() != seat) i++;
		return i;
	}

	@Test
	public void helpPage() {
		ActivityController<Help> help = menu(R.id.miFrHelp, Help.class);
		assertTrue(text(help.get(), R.id.tvHelpText).length() > 20);
		click(help.get(), R.id.ivHeWhatsNew);
		// The what's-new dialog is posted, so the looper is idled before getLatestDialog can find
		// it.
		Start.idle(Duration.ofMillis(10));
		Dialog news = ShadowDialog.getLatestDialog();
		assertEquals("What's new in 1.0", ((TextView) news.findViewById(R.id.tvTitle)).getText().toString());
		news.findViewById(R.id.tvYes).performClick();
		close(help, R.id.bHeClose, front);
		// Returning from Help leaves Front's menu hidden.
		assertFalse(front.get().isMenuVisible());
	}

	@Test
	public void aboutPage() {
		ActivityController<About> about = menu(R.id.miFrAbout, About.class);
		About a = about.get();
		assertEquals("About, version 1.0", text(a, R.id.tvAbTitle));
		TextView debug = a.findViewById(R.id.tvAbDebug);
		assertEquals("R", debug.getText().toString());
		// A long press shows the label's current text, R, in a toast and switches the label to T.
		debug.performLongClick();
		Start.idle(Duration.ofMillis(10));
		assertEquals("R", ShadowToast.getTextOfLatestToast());
		assertEquals("T", debug.getText().toString());
		click(a, R.id.tvAbEmail);
		// The email click starts an activity whose EXTRA_INTENT is the send intent. Its subject
		// joins the About title, the app name and the version.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("About, version 1.0 Klondike Table  (1.0)", send.getStringExtra(Intent.EXTRA_SUBJECT));
		click(a, R.id.tvAbWebpage);
		assertEquals("http://www.example.com/", shadowOf(a).getNextStartedActivity().getDataString());
		click(a, R.id.bAboutDifficulty);
		Start.idle(Duration.ofMillis(10));
		String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
		// The message must contain Solver.instance.difficulty plus 50 with a space on each side;
		// for example, difficulty 10 needs " 60 ".
		assertTrue(message, message.contains(" " + (Solver.instance.difficulty + 50) + " "));
		close(about, R.id.bAbClose, front);
	}
}
