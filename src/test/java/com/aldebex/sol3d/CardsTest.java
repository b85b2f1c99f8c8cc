/*
 * Robolectric tests that drive the real screens through clicks. Each test starts Front, opens
 * Options from its menu and walks into a chooser or download screen. It then checks the saved
 * preferences and the Bitmap objects the renderer holds on card meshes. Helpers build encrypted
 * deck folders on disk and serve them from a local server, so downloads run end to end. Tests that
 * set preferences do so before Front launches, because the launch is when the saved deck is loaded
 * and checked.
 */
package com.aldebex.sol3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.aldebex.sol3d.actor.Actor;
import com.aldebex.sol3d.actor.CardImages;
import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.mesh.Mesh;
import com.aldebex.standin.ServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Card backs, custom back, face sets, deck download and uninstall, from Front's Options. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardsTest {
	/**
	 * JUnit builds a new instance per test, so this starts null in every test until options() or
	 * the test itself launches Front.
	 */
	private ActivityController<Front> front;

	@Before
	public void storage() {
		// Permissions and a mounted external storage state are set before any screen starts, so
		// code that checks them before writing deck files proceeds.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The choosers' selection pulse restarts itself: frames must wait for the clock.
		ShadowChoreographer.setPaused(true);
	}

	/** Starts the app if need be and opens Options from Front's menu. */
	private ActivityController<Options> options() throws Exception {
		// Launching here, after any preferences a test wrote first, makes Front start from those
		// preferences.
		if (front == null) front = Start.launch();
		click(front, R.id.ivFrMenu);
		click(front, R.id.miFrOptions);
		return Start.open(front, Options.class);
	}

	/** Closes Options; the game comes back and has taken in the changes. */
	private void back(ActivityController<Options> options) {
		click(options, R.id.bOpClose);
		Start.close(options, front);
		// needsReload false is the sign that Front has already applied what Options changed.
		assertFalse(front.get().needsReload);
	}

	private static void click(ActivityController<?> a, int id) {
		// performClick returns true only when a listener handled the click, so a view without one
		// fails the test here.
		assertTrue(a.get().findViewById(id).performClick());
	}

	private static String text(ActivityController<?> a, int id) {
		return ((TextView) a.get().findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		return Common.instance.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	/** The card (suit, rank 0..12) as the game holds it. */
	private static Actor card(int suit, int rank) {
		for (int i = 0; i < 52; i++) {
			Actor a = Deck.instance.getCard(i);
			// Mode is matched against the suit and level against the 0-based rank. For card(3, 6)
			// that is the heart with rank index 6, whose picture name ends in 07.
			if (a.getMode() == suit && a.getLevel() == rank) return a;
		}
		// Reached only when none of the 52 cards matches, which means the suit or rank was out of
		// range.
		throw new AssertionError();
	}

	/** The picture the renderer draws on a card side. */
	private static Bitmap texture(Mesh side) throws Exception {
		// Reads Mesh's private texture field by reflection; renaming that field breaks every
		// texture assertion in this class.
		Field f = Mesh.class.getDeclaredField("texture");
		f.setAccessible(true);
		return (Bitmap) f.get(side);
	}

	private static Bitmap resource(int id) {
		return BitmapFactory.decodeResource(Common.instance.getResources(), id);
	}

	private static byte[] png(int width, int height, int top, int bottom) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) b.setPixel(x, y, y < height / 2 ? top : bottom);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument is ignored and the colours decode back exactly.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A deck in the download format: 55 .e images (AES of a PNG, key from PBKDF2) and manifest.txt. */
	private static void makeDeck(File dir, int face, int back) throws Exception {
		dir.mkdirs();
		// The key comes from a fixed password and salt with 1000 iterations and 256 bits. The deck
		// reader must derive the same key to decrypt these files.
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec("PASSWORD".toCharArray(), new byte[8], 1000, 256)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		// Both images are solid 64 by 64 squares, so any pixel sampled after scaling still has the
		// deck's colour.
		byte[] faceE = cipher.doFinal(png(64, 64, face, face));
		byte[] backE = cipher.doFinal(png(64, 64, back, back));
		StringBuilder manifest = new StringBuilder();
		// The three named files plus the 52 card names give the 55 files. Only "back" receives the
		// back image; face, backopt and every card get the face image.
		for (String name : ("face back backopt" + suitNames()).split(" ")) {
			byte[] data = name.equals("back") ? backE : faceE;
			Files.write(new File(dir, name + ".e").toPath(), data);
			// Each manifest line records the encrypted length, for example "s01.e=" followed by
			// that byte count. The reader can compare it with the file it received.
			manifest.append(name).append(".e=").append(data.length).append('\n');
		}
		Files.write(new File(dir, "manifest.txt").toPath(), manifest.toString().getBytes());
	}

	private static String suitNames() {
		StringBuilder s = new StringBuilder();
		for (char suit : "scdh".toCharArray())
			for (int rank = 1; rank <= 13; rank++) s.append(String.format(" %c%02d", suit, rank));
		return s.toString();
	}

	@Test
	public void chooseBack() throws Exception {
		ActivityController<Options> options = options();
		click(options, R.id.ivOpBacking);
		ActivityController<DeckBackChooser> chooser = Start.open(options, DeckBackChooser.class);
		click(chooser, R.id.ivBcRed2);
		// The first tap on a back only selects it; the chooser stays open until the same back is
		// tapped again.
		assertFalse(chooser.get().isFinishing());
		click(chooser, R.id.ivBcRed2);
		Start.close(chooser, options);
		assertEquals(5, prefs().getInt("currentDeck", -1));
		back(options);
		// assertSame checks identity: the mesh must hold the very Bitmap stored in
		// CardImages.backgrounds, not merely an equal one.
		assertSame(CardImages.backgrounds[5], texture(card(0, 0).getPose().backMesh));
	}

	@Test
	public void customBackCroppedAndRotated() throws Exception {
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "gallery.example";
		gallery.activityInfo.name = "gallery.example.Pick";
		// Without a registered activity for ACTION_PICK, the Cropper would find nothing to handle
		// its pick request.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// A 300 by 200 picture with a red top half and a blue bottom half, so the rotation can be
		// seen in the result.
		Files.write(picture.toPath(), png(300, 200, Color.RED, Color.BLUE));

		ActivityController<Options> options = options();
		click(options, R.id.ivOpBacking);
		ActivityController<DeckBackChooser> chooser = Start.open(options, DeckBackChooser.class);
		click(chooser, R.id.ivBcCustom);
		// The crop request is kept so its result can be delivered to the chooser once the Cropper
		// has closed.
		Intent cropIntent = shadowOf(chooser.get()).peekNextStartedActivity();
		ActivityController<Cropper> cropper = Start.open(chooser, Cropper.class);
		// Idling lets the Cropper post its pick request, which is then read from the shadow.
		Start.idle(Duration.ofMillis(10));
		Intent pick = shadowOf(cropper.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(cropper.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		click(cropper, R.id.bCrRotate);
		click(cropper, R.id.bCrCrop);
		assertEquals(Activity.RESULT_OK, shadowOf(cropper.get()).getResultCode());
		Start.close(cropper, chooser);
		// The chooser gets RESULT_OK with no data; the cropped picture reaches it through the
		// saved file, not the intent.
		shadowOf(chooser.get()).receiveResult(cropIntent, Activity.RESULT_OK, null);
		click(chooser, R.id.bBcClose);
		Start.close(chooser, options);
		assertEquals(17, prefs().getInt("currentDeck", -1));
		assertTrue(new File(Common.instance.getFilesDir(), "custom_back.png").isFile());
		back(options);
		// Turned clockwise, the red top of the picture is the right side of the card.
		Bitmap back = texture(card(1, 4).getPose().backMesh);
		assertSame(CardImages.backgrounds[17], back);
		// Sampling x = 20 and x = 160 on the same row checks left and right halves of the back
		// image.
		assertEquals(Color.BLUE, back.getPixel(20, 128));
		assertEquals(Color.RED, back.getPixel(160, 128));
	}

	@Test
	public void chooseFaceSet() throws Exception {
		ActivityController<Options> options = options();
		click(options, R.id.ivOpFacing);
		ActivityController<DeckFaceChooser> chooser = Start.open(options, DeckFaceChooser.class);
		click(chooser, R.id.ivFcFace2);
		click(chooser, R.id.bFcClose);
		Start.close(chooser, options);
		assertEquals(2, prefs().getInt("currentFace", -1));
		back(options);
		// sameAs compares pixels: the front must equal the decoded resource for that card in face
		// set 2.
		assertTrue(resource(R.drawable.d2h07).sameAs(texture(card(3, 6).getPose().frontMesh)));
	}

	/** Runs a Downloader screen until it closes itself. */
	private static void download(ActivityController<Downloader> downloader) throws Exception {
		click(downloader, R.id.bDlDownload);
		// The loop gives up after 120 seconds (120_000_000_000 ns). It does not assert here; a
		// download that never finishes makes the following close fail.
		long end = System.nanoTime() + 120_000_000_000L;
		while (!downloader.get().isFinishing() && System.nanoTime() < end) {
			// The real-time sleep lets background download work progress, and idle then runs the
			// callbacks it posted to the main looper.
			Thread.sleep(5);
			Start.idle(Duration.ofMillis(50));
		}
	}

	@Test
	public void downloadDeckAndPlay() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
		// The folder mirrors a host and path under root, so the server answers the download URL
		// from this directory.
		File served = new File(root, "downloads.example/android/space");
		makeDeck(served, Color.GREEN, Color.MAGENTA);
		File manifest = new File(served, "manifest.txt");
		String good = new String(Files.readAllBytes(manifest.toPath()));
		// A file of the wrong size: c07.e is listed bigger than the server sends it.
		Files.write(manifest.toPath(), good.replace("c07.e=", "c07.e=1").getBytes());
		File deckDir = new File(Common.getStoragePath(), "space");

		ActivityController<Options> options = options();
		ServerStandIn server = ServerStandIn.start(root);
		try {
			click(options, R.id.ivOpDownload);
			ActivityController<DeckDownload> decks = Start.open(options, DeckDownload.class);
			assertEquals(decks.get().getString(R.string.dl_GetNow), text(decks, R.id.tvDdSpaceInfo));
			click(decks, R.id.bDdSpaceAction);
			ActivityController<Downloader> downloader = Start.open(decks, Downloader.class);
			download(downloader);
			Start.close(downloader, decks);
			assertTrue(new File(deckDir, "c06.e").isFile());
			// Files before the bad one are kept, but the bad one is not saved, and the deck still
			// reads as not installed with the face unchanged.
			assertFalse(new File(deckDir, "c07.e").exists());
			assertEquals(decks.get().getString(R.string.dl_GetNow), text(decks, R.id.tvDdSpaceInfo));
			assertEquals(1, Common.instance.getCurrentFace());

			// Restoring the true sizes lets the retry through; it is started from the row's text
			// rather than its action button.
			Files.write(manifest.toPath(), good.getBytes());
			click(decks, R.id.tvDdSpace);
			downloader = Start.open(decks, Downloader.class);
			download(downloader);
			Start.close(downloader, decks);
			assertEquals(decks.get().getString(R.string.dl_Installed), text(decks, R.id.tvDdSpaceInfo));
			// Only the downloaded deck changes state; the other deck still offers Get now.
			assertEquals(decks.get().getString(R.string.dl_GetNow), text(decks, R.id.tvDdFlowersInfo));
			click(decks, R.id.bDdClose);
			Start.close(decks, options);
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave it running
			// for later tests.
			server.stop();
		}
		assertEquals(3, prefs().getInt("currentFace", -1));
		assertEquals(18, prefs().getInt("currentDeck", -1));
		assertEquals("space", prefs().getString("currentDownloadDeck", ""));
		back(options);
		Actor card = card(2, 11);
		// Green on the front and magenta on the back show that both downloaded images, not
		// built-in ones, are drawn after leaving Options.
		assertEquals(Color.GREEN, texture(card.getPose().frontMesh).getPixel(10, 10));
		assertEquals(Color.MAGENTA, texture(card.getPose().backMesh).getPixel(10, 10));
	}

	@Test
	public void uninstallCurrentDeck() throws Exception {
		makeDeck(new File(Common.getStoragePath(), "flowers"), Color.YELLOW, Color.CYAN);
		// These preferences mark the flowers deck as current before Front launches, so the first
		// assertion sees its yellow face.
		prefs().edit().putInt("currentFace", 3).putString("currentDownloadDeck", "flowers").putInt("currentDeck", 5).commit();
		ActivityController<Options> options = options();
		assertEquals(Color.YELLOW, texture(card(0, 0).getPose().frontMesh).getPixel(10, 10));
		click(options, R.id.ivOpDownload);
		ActivityController<DeckDownload> decks = Start.open(options, DeckDownload.class);
		assertEquals(decks.get().getString(R.string.dl_Installed), text(decks, R.id.tvDdFlowersInfo));
		assertEquals(decks.get().getString(R.string.dl_Uninstall), text(decks, R.id.bDdFlowersAction));
		click(decks, R.id.bDdFlowersAction);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Uninstalling asks for confirmation; tapping the dialog's yes view performs the removal.
		assertTrue(dialog.findViewById(R.id.tvYes).performClick());
		assertEquals(decks.get().getString(R.string.dl_GetNow), text(decks, R.id.tvDdFlowersInfo));
		assertFalse(new File(Common.getStoragePath(), "flowers").exists());
		click(decks, R.id.bDdClose);
		Start.close(decks, options);
		back(options);
		// Removing the deck in use drops the face back to 0, while the stored back 5 stays in
		// place.
		assertEquals(0, prefs().getInt("currentFace", -1));
		assertTrue(resource(R.drawable.d0s01).sameAs(texture(card(0, 0).getPose().frontMesh)));
		assertSame(CardImages.backgrounds[5], texture(card(0, 0).getPose().backMesh));
	}

	@Test
	public void brokenDownloadedDeckAtStart() throws Exception {
		File deck = new File(Common.getStoragePath(), "flowers");
		makeDeck(deck, Color.YELLOW, Color.CYAN);
		File king = new File(deck, "h13.e");
		// Keeping the listed length means only the content is wrong, so the failure must come from
		// reading the picture, not from the size check.
		Files.write(king.toPath(), new byte[(int) king.length()]); // the listed size, but no picture
		prefs().edit().putInt("currentFace", 3).putString("currentDownloadDeck", "flowers").putInt("currentDeck", 18).commit();
		front = Start.launch();
		// A broken current deck at launch falls back to face 0 with the built-in pictures.
		assertEquals(0, Common.instance.getCurrentFace());
		assertTrue(resource(R.drawable.d0s01).sameAs(texture(card(0, 0).getPose().frontMesh)));
	}

	@Test
	public void downloadedDeckGoneAtStart() throws Exception {
		// The preferences name a deck whose folder was never created.
		prefs().edit().putInt("currentFace", 3).putString("currentDownloadDeck", "precious").putInt("currentDeck", 18).commit();
		front = Start.launch();
		assertEquals(0, Common.instance.getCurrentFace());
		// With the downloaded deck gone, both the face and the back are reset, the back to 14.
		assertEquals(14, Common.instance.getCurrentDeck());
		assertSame(CardImages.backgrounds[14], texture(card(0, 0).getPose().backMesh));
	}
}
