/*
 * Decodes the card-face, card-back, table-background and overlay bitmaps and holds them in static
 * fields that the rest of the game reads directly. reload() runs the private constructor, which
 * clears the slots and refills them: loadDeckSet loads one built-in face set or an encrypted
 * downloaded deck, and then come the base images, eighteen backs, the chosen background and the
 * overlays. Every resource decode goes through decodeResource, which recycles the bitmap it
 * replaces; after the first out-of-memory error it returns null until oomReported is cleared
 * again. Downloaded decks are read from files under the storage path and decrypted with an AES key
 * that is derived once and then cached. A custom wallpaper comes from a cached file, or else from
 * a started background thread.
 */
package com.aldebex.sol3d.actor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.Downloader;
import com.aldebex.sol3d.R;
import com.aldebex.sol3d.log.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CardImages
{
	/**
	 * Indexed [suit][column]. Suits 0 to 3 are filled from the s, c, d and h files or resources,
	 * in that order. Columns 0 to 12 hold the thirteen cards of each suit, and columns 13 and 14
	 * hold the base images set in the constructor.
	 */
	public static final Bitmap deckFaces[][] = new Bitmap[4][15];
	public static Bitmap face0 = null;
	public static Bitmap face1 = null;
	public static Bitmap face2 = null;
	/**
	 * Set by loadDownloadDeck from face.e, and left null when that file fails to load.
	 */
	public static Bitmap downloadedFace = null;
	/**
	 * Together with loadedDeckId this is a one-entry cache in getBackground: the back is kept for
	 * the deck id stored in loadedDeckId.
	 */
	private static Bitmap downloadedBack = null;
	public static Bitmap backOpt = null;

	/**
	 * The empty string means no downloaded back is cached, and getBackground resets it to that on
	 * failure.
	 */
	private static String loadedDeckId = "";	

	/**
	 * Slots 0 to 16 hold the built-in backs. Slot 17 holds custom_back.png when it decodes, and
	 * the frame resource otherwise.
	 */
	public static final Bitmap backgrounds[] = new Bitmap[18];
	public static Bitmap background = null;
	public static Bitmap highlight = null;
	public static Bitmap shadow = null;
	
	public static Boolean customBackLoaded = false;
	
	/**
	 * When true, loadCustomBackground skips the cached wallpaper file and starts the loader thread
	 * directly.
	 */
	public static boolean wallpaperLocked = false;
	
	/**
	 * oomReported stops further decoding after the first out-of-memory error, loadingPhase marks a
	 * loadDeckSet run, and reloading marks a reload().
	 */
	private static boolean oomReported = false;
	private static boolean loadingPhase = false;
	private static boolean reloading = false;

	/**
	 * reloading stops loadDeckSet from saving settings while a full reload runs. System.gc() is
	 * requested first to free the old bitmaps before everything is decoded again.
	 */
	public static void reload()
	{
		reloading = true;
		System.gc();
		// The constructor does all its work on the static fields, so the new instance itself is
		// never kept.
		new CardImages();
		reloading = false;
	}
	
	/**
	 * Every face slot is set to null first, so decodeResource has nothing from an earlier load to
	 * recycle; the old bitmaps are left to the garbage collector. loadDeckSet runs while
	 * loadingPhase is set, so an out-of-memory error there changes the face setting. The decodes
	 * after it run with loadingPhase cleared, so an error there only shows the second message.
	 */
	private CardImages()
	{
		for (int suit = 0; suit < 4; suit++)
			for (int value = 0; value < 15; value++)
				deckFaces[suit][value] = null;
		loadDeckSet();
		
		// Column 13 holds the base pictures and column 14 the suit pictures. They are decoded
		// after the face set, so if loadOriginalDeck left oomReported set, these slots become
		// null.
		deckFaces[0][13] = decodeResource(deckFaces[0][13], R.drawable.base);
		deckFaces[1][13] = decodeResource(deckFaces[1][13], R.drawable.baseyes);
		deckFaces[2][13] = decodeResource(deckFaces[2][13], R.drawable.baseno);
		deckFaces[3][13] = decodeResource(deckFaces[3][13], R.drawable.base);
		deckFaces[0][14] = decodeResource(deckFaces[0][14], R.drawable.basespade);
		deckFaces[1][14] = decodeResource(deckFaces[1][14], R.drawable.baseclub);
		deckFaces[2][14] = decodeResource(deckFaces[2][14], R.drawable.basediamond);
		deckFaces[3][14] = decodeResource(deckFaces[3][14], R.drawable.baseheart);

		// Cleared for the same reason as the face table: nothing stale gets recycled by the
		// decodes that follow.
		for (int deck = 0; deck < 18; deck++) 
			backgrounds[deck] = null;
		face0 = decodeResource(face0, R.drawable.d0face);
		face1 = decodeResource(face1, R.drawable.d1face);
		face2 = decodeResource(face2, R.drawable.d2face);
		backgrounds[0] = decodeResource(backgrounds[0], R.drawable.aback_blue1);
		backgrounds[1] = decodeResource(backgrounds[1], R.drawable.aback_blue2);
		backgrounds[2] = decodeResource(backgrounds[2], R.drawable.aback_blue3);
		backgrounds[3] = decodeResource(backgrounds[3], R.drawable.aback_blue4);
		backgrounds[4] = decodeResource(backgrounds[4], R.drawable.aback_red1);
		backgrounds[5] = decodeResource(backgrounds[5], R.drawable.aback_red2);
		backgrounds[6] = decodeResource(backgrounds[6], R.drawable.aback_red3);
		backgrounds[7] = decodeResource(backgrounds[7], R.drawable.aback_red4);
		backgrounds[8] = decodeResource(backgrounds[8], R.drawable.aback_mix1);
		backgrounds[9] = decodeResource(backgrounds[9], R.drawable.aback_mix2);
		backgrounds[10] = decodeResource(backgrounds[10], R.drawable.aback_mix3);
		backgrounds[11] = decodeResource(backgrounds[11], R.drawable.aback_mix4);
		backgrounds[12] = decodeResource(backgrounds[12], R.drawable.aback_mix5);
		backgrounds[13] = decodeResource(backgrounds[13], R.drawable.aback_mix6);
		backgrounds[14] = decodeResource(backgrounds[14], R.drawable.aback_mix7);
		backgrounds[15] = decodeResource(backgrounds[15], R.drawable.aback_mix8);
		backgrounds[16] = decodeResource(backgrounds[16], R.drawable.aback_mix9);
		// customBackLoaded turns true only if the file opened and decoded to a picture; any
		// failure leaves slot 17 to the fallback below.
		customBackLoaded = false;
		// openFileInput reads from the app's private storage, and try-with-resources closes the
		// stream. Catching both Exception and Error means a missing file or an out-of-memory error
		// only leads to the fallback.
		try (FileInputStream fis = Common.instance.openFileInput("custom_back.png"))
		{
			backgrounds[17] = BitmapFactory.decodeStream(fis);
			customBackLoaded = backgrounds[17] != null;
		}
		catch (Exception e)
		{
		}
		catch (Error e)
		{
		}
		if (!customBackLoaded)
		{
			// Clearing the slot means decodeResource recycles nothing before it decodes the frame.
			backgrounds[17] = null;
			backgrounds[17] = decodeResource(backgrounds[17], R.raw.frame);
		}
		// Texture 12 selects the custom wallpaper. Every other value goes through loadBackground's
		// switch.
		if (Common.instance.backgroundTexture == 12)
			loadCustomBackground();
		else
			loadBackground();
		highlight = decodeResource(highlight, R.raw.highlight);
		shadow = decodeResource(shadow, R.raw.shadow);
		
	}

	/**
	 * Loads the 52 face images for the current face setting. If the setting changed during the
	 * first pass (an out-of-memory error sets 2, a failed downloaded deck sets 0), the saved face
	 * is restored unless it is 3, and faces 0 or 1 are loaded once more with the flag cleared.
	 * Settings are saved only if that second pass also runs out of memory and no reload() is in
	 * progress. Face 2 is loaded last, after the flag is cleared, whether it was chosen or forced
	 * by a second failure.
	 */
	public static void loadDeckSet()
	{
		oomReported = false;
		loadingPhase = true;
		// nSavedFace records the setting before any loader can change it. Comparing against it
		// afterwards is how a failed first pass is detected.
		int nSavedFace = Common.instance.getCurrentFace();
		// These are separate ifs, not else-ifs. The face-3 check comes last, so a download failure
		// that sets face 0 is picked up by the retry below, not in this pass.
		if (Common.instance.getCurrentFace() == 0)
			loadHdDeck();
		if (Common.instance.getCurrentFace() == 1)
			loadBigPrintDeck();
		if (Common.instance.getCurrentFace() == 3)
			loadDownloadDeck();
		// Cleared so the retry's decodes are not cut off by an error from the first pass.
		oomReported = false;
		if (nSavedFace != Common.instance.getCurrentFace())
		{
			// A failed downloaded deck keeps the face its loader fell back to; no pass loads face 3.
			if (nSavedFace != 3) Common.instance.setCurrentFace(nSavedFace);
			oomReported = false;
			loadingPhase = true;
			if (Common.instance.getCurrentFace() == 0)
				loadHdDeck();
			if (Common.instance.getCurrentFace() == 1)
				loadBigPrintDeck();
		}
		loadingPhase = false;
		// Example: face 1 runs out of memory and decodeResource sets face 2. The face is restored
		// to 1 and loadBigPrintDeck runs again. If that succeeds, nothing is saved. If it fails
		// again, the face is left at 2, settings are saved, and the original deck loads below.
		if (oomReported && !reloading)
			Common.instance.saveSettings();
		oomReported = false;
		// loadingPhase is already false here, so an out-of-memory error in this load only shows
		// the second message and leaves the face setting alone.
		if (Common.instance.getCurrentFace() == 2)
			loadOriginalDeck();
	}

	/**
	 * Fills columns 0 to 12 of the four suits from the d0 resources, with suit rows in the order
	 * s, c, d, h. Each call recycles the bitmap it replaces. Once oomReported is set, the
	 * remaining slots become null.
	 */
	private static void loadHdDeck()
	{
		Logger.log("Images", "LoadHDDeck");
		deckFaces[0][0] = decodeResource(deckFaces[0][0], R.drawable.d0s01);
		deckFaces[0][1] = decodeResource(deckFaces[0][1], R.drawable.d0s02);
		deckFaces[0][2] = decodeResource(deckFaces[0][2], R.drawable.d0s03);
		deckFaces[0][3] = decodeResource(deckFaces[0][3], R.drawable.d0s04);
		deckFaces[0][4] = decodeResource(deckFaces[0][4], R.drawable.d0s05);
		deckFaces[0][5] = decodeResource(deckFaces[0][5], R.drawable.d0s06);
		deckFaces[0][6] = decodeResource(deckFaces[0][6], R.drawable.d0s07);
		deckFaces[0][7] = decodeResource(deckFaces[0][7], R.drawable.d0s08);
		deckFaces[0][8] = decodeResource(deckFaces[0][8], R.drawable.d0s09);
		deckFaces[0][9] = decodeResource(deckFaces[0][9], R.drawable.d0s10);
		deckFaces[0][10] = decodeResource(deckFaces[0][10], R.drawable.d0s11);
		deckFaces[0][11] = decodeResource(deckFaces[0][11], R.drawable.d0s12);
		deckFaces[0][12] = decodeResource(deckFaces[0][12], R.drawable.d0s13);
		deckFaces[1][0] = decodeResource(deckFaces[1][0], R.drawable.d0c01);
		deckFaces[1][1] = decodeResource(deckFaces[1][1], R.drawable.d0c02);
		deckFaces[1][2] = decodeResource(deckFaces[1][2], R.drawable.d0c03);
		deckFaces[1][3] = decodeResource(deckFaces[1][3], R.drawable.d0c04);
		deckFaces[1][4] = decodeResource(deckFaces[1][4], R.drawable.d0c05);
		deckFaces[1][5] = decodeResource(deckFaces[1][5], R.drawable.d0c06);
		deckFaces[1][6] = decodeResource(deckFaces[1][6], R.drawable.d0c07);
		deckFaces[1][7] = decodeResource(deckFaces[1][7], R.drawable.d0c08);
		deckFaces[1][8] = decodeResource(deckFaces[1][8], R.drawable.d0c09);
		deckFaces[1][9] = decodeResource(deckFaces[1][9], R.drawable.d0c10);
		deckFaces[1][10] = decodeResource(deckFaces[1][10], R.drawable.d0c11);
		deckFaces[1][11] = decodeResource(deckFaces[1][11], R.drawable.d0c12);
		deckFaces[1][12] = decodeResource(deckFaces[1][12], R.drawable.d0c13);
		deckFaces[2][0] = decodeResource(deckFaces[2][0], R.drawable.d0d01);
		deckFaces[2][1] = decodeResource(deckFaces[2][1], R.drawable.d0d02);
		deckFaces[2][2] = decodeResource(deckFaces[2][2], R.drawable.d0d03);
		deckFaces[2][3] = decodeResource(deckFaces[2][3], R.drawable.d0d04);
		deckFaces[2][4] = decodeResource(deckFaces[2][4], R.drawable.d0d05);
		deckFaces[2][5] = decodeResource(deckFaces[2][5], R.drawable.d0d06);
		deckFaces[2][6] = decodeResource(deckFaces[2][6], R.drawable.d0d07);
		deckFaces[2][7] = decodeResource(deckFaces[2][7], R.drawable.d0d08);
		deckFaces[2][8] = decodeResource(deckFaces[2][8], R.drawable.d0d09);
		deckFaces[2][9] = decodeResource(deckFaces[2][9], R.drawable.d0d10);
		deckFaces[2][10] = decodeResource(deckFaces[2][10], R.drawable.d0d11);
		deckFaces[2][11] = decodeResource(deckFaces[2][11], R.drawable.d0d12);
		deckFaces[2][12] = decodeResource(deckFaces[2][12], R.drawable.d0d13);
		deckFaces[3][0] = decodeResource(deckFaces[3][0], R.drawable.d0h01);
		deckFaces[3][1] = decodeResource(deckFaces[3][1], R.drawable.d0h02);
		deckFaces[3][2] = decodeResource(deckFaces[3][2], R.drawable.d0h03);
		deckFaces[3][3] = decodeResource(deckFaces[3][3], R.drawable.d0h04);
		deckFaces[3][4] = decodeResource(deckFaces[3][4], R.drawable.d0h05);
		deckFaces[3][5] = decodeResource(deckFaces[3][5], R.drawable.d0h06);
		deckFaces[3][6] = decodeResource(deckFaces[3][6], R.drawable.d0h07);
		deckFaces[3][7] = decodeResource(deckFaces[3][7], R.drawable.d0h08);
		deckFaces[3][8] = decodeResource(deckFaces[3][8], R.drawable.d0h09);
		deckFaces[3][9] = decodeResource(deckFaces[3][9], R.drawable.d0h10);
		deckFaces[3][10] = decodeResource(deckFaces[3][10], R.drawable.d0h11);
		deckFaces[3][11] = decodeResource(deckFaces[3][11], R.drawable.d0h12);
		deckFaces[3][12] = decodeResource(deckFaces[3][12], R.drawable.d0h13);
	}

	/**
	 * Same layout and recycling as loadHdDeck, using the d1 resources.
	 */
	private static void loadBigPrintDeck()
	{
		Logger.log("Images", "LoadBigPrintDeck");
		deckFaces[0][0] = decodeResource(deckFaces[0][0], R.drawable.d1s01);
		deckFaces[0][1] = decodeResource(deckFaces[0][1], R.drawable.d1s02);
		deckFaces[0][2] = decodeResource(deckFaces[0][2], R.drawable.d1s03);
		deckFaces[0][3] = decodeResource(deckFaces[0][3], R.drawable.d1s04);
		deckFaces[0][4] = decodeResource(deckFaces[0][4], R.drawable.d1s05);
		deckFaces[0][5] = decodeResource(deckFaces[0][5], R.drawable.d1s06);
		deckFaces[0][6] = decodeResource(deckFaces[0][6], R.drawable.d1s07);
		deckFaces[0][7] = decodeResource(deckFaces[0][7], R.drawable.d1s08);
		deckFaces[0][8] = decodeResource(deckFaces[0][8], R.drawable.d1s09);
		deckFaces[0][9] = decodeResource(deckFaces[0][9], R.drawable.d1s10);
		deckFaces[0][10] = decodeResource(deckFaces[0][10], R.drawable.d1s11);
		deckFaces[0][11] = decodeResource(deckFaces[0][11], R.drawable.d1s12);
		deckFaces[0][12] = decodeResource(deckFaces[0][12], R.drawable.d1s13);
		deckFaces[1][0] = decodeResource(deckFaces[1][0], R.drawable.d1c01);
		deckFaces[1][1] = decodeResource(deckFaces[1][1], R.drawable.d1c02);
		deckFaces[1][2] = decodeResource(deckFaces[1][2], R.drawable.d1c03);
		deckFaces[1][3] = decodeResource(deckFaces[1][3], R.drawable.d1c04);
		deckFaces[1][4] = decodeResource(deckFaces[1][4], R.drawable.d1c05);
		deckFaces[1][5] = decodeResource(deckFaces[1][5], R.drawable.d1c06);
		deckFaces[1][6] = decodeResource(deckFaces[1][6], R.drawable.d1c07);
		deckFaces[1][7] = decodeResource(deckFaces[1][7], R.drawable.d1c08);
		deckFaces[1][8] = decodeResource(deckFaces[1][8], R.drawable.d1c09);
		deckFaces[1][9] = decodeResource(deckFaces[1][9], R.drawable.d1c10);
		deckFaces[1][10] = decodeResource(deckFaces[1][10], R.drawable.d1c11);
		deckFaces[1][11] = decodeResource(deckFaces[1][11], R.drawable.d1c12);
		deckFaces[1][12] = decodeResource(deckFaces[1][12], R.drawable.d1c13);
		deckFaces[2][0] = decodeResource(deckFaces[2][0], R.drawable.d1d01);
		deckFaces[2][1] = decodeResource(deckFaces[2][1], R.drawable.d1d02);
		deckFaces[2][2] = decodeResource(deckFaces[2][2], R.drawable.d1d03);
		deckFaces[2][3] = decodeResource(deckFaces[2][3], R.drawable.d1d04);
		deckFaces[2][4] = decodeResource(deckFaces[2][4], R.drawable.d1d05);
		deckFaces[2][5] = decodeResource(deckFaces[2][5], R.drawable.d1d06);
		deckFaces[2][6] = decodeResource(deckFaces[2][6], R.drawable.d1d07);
		deckFaces[2][7] = decodeResource(deckFaces[2][7], R.drawable.d1d08);
		deckFaces[2][8] = decodeResource(deckFaces[2][8], R.drawable.d1d09);
		deckFaces[2][9] = decodeResource(deckFaces[2][9], R.drawable.d1d10);
		deckFaces[2][10] = decodeResource(deckFaces[2][10], R.drawable.d1d11);
		deckFaces[2][11] = decodeResource(deckFaces[2][11], R.drawable.d1d12);
		deckFaces[2][12] = decodeResource(deckFaces[2][12], R.drawable.d1d13);
		deckFaces[3][0] = decodeResource(deckFaces[3][0], R.drawable.d1h01);
		deckFaces[3][1] = decodeResource(deckFaces[3][1], R.drawable.d1h02);
		deckFaces[3][2] = decodeResource(deckFaces[3][2], R.drawable.d1h03);
		deckFaces[3][3] = decodeResource(deckFaces[3][3], R.drawable.d1h04);
		deckFaces[3][4] = decodeResource(deckFaces[3][4], R.drawable.d1h05);
		deckFaces[3][5] = decodeResource(deckFaces[3][5], R.drawable.d1h06);
		deckFaces[3][6] = decodeResource(deckFaces[3][6], R.drawable.d1h07);
		deckFaces[3][7] = decodeResource(deckFaces[3][7], R.drawable.d1h08);
		deckFaces[3][8] = decodeResource(deckFaces[3][8], R.drawable.d1h09);
		deckFaces[3][9] = decodeResource(deckFaces[3][9], R.drawable.d1h10);
		deckFaces[3][10] = decodeResource(deckFaces[3][10], R.drawable.d1h11);
		deckFaces[3][11] = decodeResource(deckFaces[3][11], R.drawable.d1h12);
		deckFaces[3][12] = decodeResource(deckFaces[3][12], R.drawable.d1h13);
	}

	/**
	 * Same layout and recycling as loadHdDeck, using the d2 resources.
	 */
	private static void loadOriginalDeck()
	{
		Logger.log("Images", "LoadOriginalDeck");
		deckFaces[0][0] = decodeResource(deckFaces[0][0], R.drawable.d2s01);
		deckFaces[0][1] = decodeResource(deckFaces[0][1], R.drawable.d2s02);
		deckFaces[0][2] = decodeResource(deckFaces[0][2], R.drawable.d2s03);
		deckFaces[0][3] = decodeResource(deckFaces[0][3], R.drawable.d2s04);
		deckFaces[0][4] = decodeResource(deckFaces[0][4], R.drawable.d2s05);
		deckFaces[0][5] = decodeResource(deckFaces[0][5], R.drawable.d2s06);
		deckFaces[0][6] = decodeResource(deckFaces[0][6], R.drawable.d2s07);
		deckFaces[0][7] = decodeResource(deckFaces[0][7], R.drawable.d2s08);
		deckFaces[0][8] = decodeResource(deckFaces[0][8], R.drawable.d2s09);
		deckFaces[0][9] = decodeResource(deckFaces[0][9], R.drawable.d2s10);
		deckFaces[0][10] = decodeResource(deckFaces[0][10], R.drawable.d2s11);
		deckFaces[0][11] = decodeResource(deckFaces[0][11], R.drawable.d2s12);
		deckFaces[0][12] = decodeResource(deckFaces[0][12], R.drawable.d2s13);
		deckFaces[1][0] = decodeResource(deckFaces[1][0], R.drawable.d2c01);
		deckFaces[1][1] = decodeResource(deckFaces[1][1], R.drawable.d2c02);
		deckFaces[1][2] = decodeResource(deckFaces[1][2], R.drawable.d2c03);
		deckFaces[1][3] = decodeResource(deckFaces[1][3], R.drawable.d2c04);
		deckFaces[1][4] = decodeResource(deckFaces[1][4], R.drawable.d2c05);
		deckFaces[1][5] = decodeResource(deckFaces[1][5], R.drawable.d2c06);
		deckFaces[1][6] = decodeResource(deckFaces[1][6], R.drawable.d2c07);
		deckFaces[1][7] = decodeResource(deckFaces[1][7], R.drawable.d2c08);
		deckFaces[1][8] = decodeResource(deckFaces[1][8], R.drawable.d2c09);
		deckFaces[1][9] = decodeResource(deckFaces[1][9], R.drawable.d2c10);
		deckFaces[1][10] = decodeResource(deckFaces[1][10], R.drawable.d2c11);
		deckFaces[1][11] = decodeResource(deckFaces[1][11], R.drawable.d2c12);
		deckFaces[1][12] = decodeResource(deckFaces[1][12], R.drawable.d2c13);
		deckFaces[2][0] = decodeResource(deckFaces[2][0], R.drawable.d2d01);
		deckFaces[2][1] = decodeResource(deckFaces[2][1], R.drawable.d2d02);
		deckFaces[2][2] = decodeResource(deckFaces[2][2], R.drawable.d2d03);
		deckFaces[2][3] = decodeResource(deckFaces[2][3], R.drawable.d2d04);
		deckFaces[2][4] = decodeResource(deckFaces[2][4], R.drawable.d2d05);
		deckFaces[2][5] = decodeResource(deckFaces[2][5], R.drawable.d2d06);
		deckFaces[2][6] = decodeResource(deckFaces[2][6], R.drawable.d2d07);
		deckFaces[2][7] = decodeResource(deckFaces[2][7], R.drawable.d2d08);
		deckFaces[2][8] = decodeResource(deckFaces[2][8], R.drawable.d2d09);
		deckFaces[2][9] = decodeResource(deckFaces[2][9], R.drawable.d2d10);
		deckFaces[2][10] = decodeResource(deckFaces[2][10], R.drawable.d2d11);
		deckFaces[2][11] = decodeResource(deckFaces[2][11], R.drawable.d2d12);
		deckFaces[2][12] = decodeResource(deckFaces[2][12], R.drawable.d2d13);
		deckFaces[3][0] = decodeResource(deckFaces[3][0], R.drawable.d2h01);
		deckFaces[3][1] = decodeResource(deckFaces[3][1], R.drawable.d2h02);
		deckFaces[3][2] = decodeResource(deckFaces[3][2], R.drawable.d2h03);
		deckFaces[3][3] = decodeResource(deckFaces[3][3], R.drawable.d2h04);
		deckFaces[3][4] = decodeResource(deckFaces[3][4], R.drawable.d2h05);
		deckFaces[3][5] = decodeResource(deckFaces[3][5], R.drawable.d2h06);
		deckFaces[3][6] = decodeResource(deckFaces[3][6], R.drawable.d2h07);
		deckFaces[3][7] = decodeResource(deckFaces[3][7], R.drawable.d2h08);
		deckFaces[3][8] = decodeResource(deckFaces[3][8], R.drawable.d2h09);
		deckFaces[3][9] = decodeResource(deckFaces[3][9], R.drawable.d2h10);
		deckFaces[3][10] = decodeResource(deckFaces[3][10], R.drawable.d2h11);
		deckFaces[3][11] = decodeResource(deckFaces[3][11], R.drawable.d2h12);
		deckFaces[3][12] = decodeResource(deckFaces[3][12], R.drawable.d2h13);
	}
	
	final private static char[] password = 
		{'P', 'A', 'S', 'S', 'W', 'O', 'R', 'D'};
	final private static byte[] salt =
		{0, 0, 0, 0, 0, 0, 0, 0};
	static int maxDecodeSize = 1024;
	/**
	 * A target edge length in pixels for decodeUri, which resets it on each call before using it.
	 */
	private static int sampleSize = 128;
	
	/**
	 * A bare "AES" name leaves the mode and padding to the provider's default for the Cipher.
	 */
	private static String cipherAlgorithm = "AES"; 
	 
	/**
	 * Cached by deriveKey and null until the first successful derivation. decrypt relies on it
	 * being set.
	 */
	static SecretKey secretKey = null;
	/**
	 * Derives a 256-bit key with PBKDF2 and HMAC-SHA1 over 1000 iterations from the password and
	 * salt arrays. The key is cached, so every later call returns true at once. On any failure it
	 * prints the stack trace, returns false and leaves secretKey null, so the next call tries
	 * again.
	 */
	public static boolean deriveKey()
	{
		// if key is derived then return true
		if (secretKey != null) return true;
		try 
		{
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			PBEKeySpec spec = new PBEKeySpec(password, salt, 1000, 256);
			secretKey = factory.generateSecret(spec);
			return true;
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Precondition: secretKey is non-null, which loadEncryptedBitmap ensures through deriveKey.
	 * The raw encoded bytes (32 for a 256-bit key) become the AES key, and the whole buffer is
	 * decrypted in one doFinal call. Wrong data or a wrong key throws, and the caller turns that
	 * into null.
	 */
	private static byte[] decrypt(byte[] data) 
					throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException 
	{
		byte[] raw = secretKey.getEncoded();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, 0, raw.length, cipherAlgorithm);
        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(data);
    }
	
	/**
	 * Reads the file into a buffer sized from File.length(), decrypts it and decodes the bytes
	 * into a Bitmap. It returns null if the key can't be derived, the file is missing, reading
	 * fails, decryption throws, or the plaintext is not an image.
	 */
	private static Bitmap loadEncryptedBitmap(String folder, String filename)
	{
		if (!deriveKey())
			return null;
		File imageFile = new File(folder, filename);
		byte[] fileData = new byte[(int) imageFile.length()];
		InputStream inputStream;
		try 
		{
			inputStream = new BufferedInputStream(new FileInputStream(imageFile));
			// Java 9 form of try-with-resources on an existing variable: the stream is closed
			// whether or not the read succeeds.
			try (inputStream)
			{
				inputStream.read(fileData);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return null;
			}
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			return null;
		}

        // decrypt data
        byte[] decryptedData;
		try 
		{
			decryptedData = decrypt(fileData);
	        // decodeByteArray returns null, rather than throwing, when the bytes are not a
	        // recognised image format.
	        return BitmapFactory.decodeByteArray(decryptedData, 0, decryptedData.length);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
	        return null;
		}
	}
	
	/**
	 * Returns the card back of the current downloaded deck, read from the one-entry cache when the
	 * deck id matches. On a miss it reads backopt.e into backOpt and back.e into downloadedBack,
	 * then records the deck id as the cache key.
	 */
	public static Bitmap getBackground()
	{
    	if (loadedDeckId.equals(Common.instance.getDownloadDeck()))
    		return downloadedBack;

		String deckFolder = Common.getStoragePath() + Common.instance.getDownloadDeck() + "/";
		try
		{
			backOpt = loadEncryptedBitmap(deckFolder, "backopt.e");
			// Resource id 0 makes decodeResource only recycle the old back and return null. If
			// oomReported is set, it returns null without recycling.
			downloadedBack = decodeResource(downloadedBack, 0);
			downloadedBack = loadEncryptedBitmap(deckFolder, "back.e");
		    loadedDeckId = Common.instance.getDownloadDeck();
		    return downloadedBack;
		}
		catch (Exception ex)
		{
			loadedDeckId = "";
			backOpt = null;
			downloadedBack = null;
			Common.instance.setCurrentDeck(0);
		    return Common.instance.getBackgroundBitmap();
		}
		catch (Error er)
		{
			loadedDeckId = "";
			backOpt = null;
			downloadedBack = null;
			Common.instance.setCurrentDeck(0);
		    return Common.instance.getBackgroundBitmap();
		}
	}

	/**
	 * Loads the 52 faces and face.e of the current downloaded deck. If the deck is not on disk, it
	 * selects deck 0 and loads the HD faces but leaves the face setting at 3, so loadDeckSet does
	 * not retry. Any other failure shows a message, sets face 0 and deck 14, and asks Deck to
	 * reset its images. The changed face then makes loadDeckSet load the HD set in its second
	 * pass.
	 */
	public static boolean loadDownloadDeck()
	{
		Logger.log("Images", "LoadDownloadDeck");
		if (!Downloader.isDeckDownloaded(Common.instance.getDownloadDeck()))
		{
			Common.instance.setCurrentDeck(0);
			loadHdDeck();
			return false;
		}
		String deckFolder = Common.getStoragePath() + Common.instance.getDownloadDeck() + "/";
		try
		{
			downloadedFace = loadEncryptedBitmap(deckFolder, "face.e");
			if (downloadedFace == null)
			{
				Common.instance.showResMessageShort(R.string.images_oom1);
				Common.instance.setCurrentFace(0);
				Common.instance.setCurrentDeck(14);
				if (Deck.instance != null) Deck.instance.resetCardImages();
				return false;
			}
			for (int nCard = 0; nCard < 13; nCard++)
			{
				// recycle the previous images
				decodeResource(deckFaces[0][nCard], 0);
				decodeResource(deckFaces[1][nCard], 0);
				decodeResource(deckFaces[2][nCard], 0);
				decodeResource(deckFaces[3][nCard], 0);
				// File names come from the card column plus one with two digits: nCard 0 gives
				// s01.e and nCard 12 gives s13.e. Locale.ENGLISH keeps the digits ASCII on every
				// device locale.
				deckFaces[0][nCard] = loadEncryptedBitmap(deckFolder, String.format(Locale.ENGLISH, "s%02d.e", nCard + 1));
				deckFaces[1][nCard] = loadEncryptedBitmap(deckFolder, String.format(Locale.ENGLISH, "c%02d.e", nCard + 1));
				deckFaces[2][nCard] = loadEncryptedBitmap(deckFolder, String.format(Locale.ENGLISH, "d%02d.e", nCard + 1));
				deckFaces[3][nCard] = loadEncryptedBitmap(deckFolder, String.format(Locale.ENGLISH, "h%02d.e", nCard + 1));
				// A single missing suit in a row aborts the load. Rows loaded before it stay in
				// the table.
				if (deckFaces[0][nCard] == null || deckFaces[1][nCard] == null || deckFaces[2][nCard] == null || deckFaces[3][nCard] == null)
				{
					Common.instance.showResMessageShort(R.string.images_oom1);
					Common.instance.setCurrentFace(0);
					Common.instance.setCurrentDeck(14);
					if (Deck.instance != null) Deck.instance.resetCardImages();
					return false;
				}
	    	}
		}
		catch (Exception ex)
		{
			Common.instance.showResMessageShort(R.string.images_oom1);
			Common.instance.setCurrentFace(0);
			Common.instance.setCurrentDeck(14);
			if (Deck.instance != null) Deck.instance.resetCardImages();
			return false;
		}
		catch (Error err)
		{
			Common.instance.showResMessageShort(R.string.images_oom1);
			Common.instance.setCurrentFace(0);
			Common.instance.setCurrentDeck(14);
			if (Deck.instance != null) Deck.instance.resetCardImages();
			return false;
		}
		return true;
	}

	/**
	 * Recycles bmp if it is non-null, then returns the decoded resource, or null. A resID of 0
	 * means recycle only. Once oomReported is set, it returns null before touching bmp. Only the
	 * first out-of-memory error reports: inside loadDeckSet it forces face 2 and shows the first
	 * message, and elsewhere it shows the second. Other exceptions return null without setting the
	 * flag.
	 */
	private static Bitmap decodeResource(Bitmap bmp, int resID)
	{
		if (oomReported)
			return null;
		if (bmp != null)
		{
			try
			{
				bmp.recycle();
			}
			catch (Error er) {}
			catch (Exception ex) {}
		}
		if (resID != 0)
		{
			try
			{
				return BitmapFactory.decodeResource(Common.instance.getResources(), resID);
			}
			catch (OutOfMemoryError oom)
			{
				if (!oomReported)
				{
					if (loadingPhase)
					{
						Common.instance.setCurrentFace(2);
			        	Common.instance.showLongToast(Common.instance.getText(R.string.images_oom1));
					}
					else
			        	Common.instance.showLongToast(Common.instance.getText(R.string.images_oom2));
					oomReported = true;
				}
				return null;
			}
			catch (Exception ex)
			{
				return null;
			}
		}
		else
			return null;
	}

	/**
	 * Maps backgroundTexture 0 to 11 to their resources. Any other value, including 12 for the
	 * custom wallpaper, leaves background as it is.
	 */
	public static void loadBackground()
	{
		switch (Common.instance.backgroundTexture)
		{
		case 0:
			background = decodeResource(background, R.drawable.background0);
			break;
		case 1:
			background = decodeResource(background, R.drawable.background1);
			break;
		case 2:
			background = decodeResource(background, R.drawable.background2);
			break;
		case 3:
			background = decodeResource(background, R.drawable.background3);
			break;
		case 4:
			background = decodeResource(background, R.drawable.background4);
			break;
		case 5:
			background = decodeResource(background, R.drawable.background5);
			break;
		case 6:
			background = decodeResource(background, R.drawable.background6);
			break;
		case 7:
			background = decodeResource(background, R.drawable.background7);
			break;
		case 8:
			background = decodeResource(background, R.drawable.background8);
			break;
		case 9:
			background = decodeResource(background, R.drawable.background9);
			break;
		case 10:
			background = decodeResource(background, R.drawable.background10);
			break;
		case 11:
			background = decodeResource(background, R.drawable.background11);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false only when no custom image is set. In that case texture 12 falls back to 6 and
	 * the built-in background is loaded. If the loader thread is already set, it returns true
	 * without doing anything. Otherwise it tries the cached wallpaper file, unless wallpaperLocked
	 * is set, and if that fails it starts the thread. It returns true then as well, though the
	 * picture arrives later.
	 */
	public static boolean loadCustomBackground()
	{
		// last used picture is cached in custom_wallpaper.png
		if ("".equals(Common.instance.customImage))
		{
			if (Common.instance.backgroundTexture == 12)
			{
				Logger.log("Images", "LoadCustomBackground() background load fail");
				Common.instance.backgroundTexture = 6;
			}
			loadBackground();
			return false;
		}
		else if (wallpaperThread != null)
		{
			return true;
		}
		if (!wallpaperLocked)
		{
			try (FileInputStream fis = Common.instance.openFileInput("custom_wallpaper.png"))
			{
				background = BitmapFactory.decodeStream(fis);
				return true;
			}
			catch (Exception e) {}
			catch (Error e) {}
		}
		wallpaperThread = new ImageLoadThread();
		// The thread is kept in wallpaperThread, and the check above uses that to stop a second
		// one from starting.
		wallpaperThread.setPriority(Thread.MAX_PRIORITY);
		wallpaperThread.start();
		return true;
	}

	static Thread wallpaperThread = null;
	
	/**
	 * Decodes a content Uri in two passes: a bounds-only pass to get the size, then real decodes
	 * with a growing inSampleSize. It returns the bitmap, or null if the Uri can't be opened or
	 * every attempt fails.
	 */
	static Bitmap decodeUri(Uri imagePath)
	{
		Bitmap origBmp = null;
		InputStream fin = null;
    	try
    	{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
	        opt.inPurgeable = false;

			fin = Common.instance.getContentResolver().openInputStream(imagePath);
			// read only the image size first
			BitmapFactory.decodeStream(fin, null, opt);
			// sampleSize becomes the smallest power of two of at least 2 that reaches the width,
			// then is halved until it fits the screen width. Example: width 4000 gives 4096; with
			// a screen width of 1080 it drops to 2048 and then 1024.
			sampleSize = 2;
			while (sampleSize < opt.outWidth)
				sampleSize *= 2;
			while (sampleSize > Common.screenWidth)
				sampleSize /= 2;
	        int width_tmp = opt.outWidth, height_tmp = opt.outHeight;
	        // Halves both sides while both halves stay at or above sampleSize. Example: 4000x3000
	        // with 1024 goes to 2000x1500 with scale 2, then stops because 1000 is below 1024.
	        int scale = 1;
	        while(true) 
	        {
	            if(width_tmp / 2 < sampleSize || height_tmp / 2 < sampleSize)
	                break;
	            width_tmp /= 2;
	            height_tmp /= 2;
	            scale *= 2;
	        }
			// A fresh Options object clears inJustDecodeBounds, so the next decode returns pixels.
			opt = new BitmapFactory.Options();
			InputStream fin2 = null;
			// retry with a doubled sample size until the image can be decoded
			while (true)
			{
				// A stream consumed by a failed decode can't be rewound, so it is closed here and
				// the Uri is opened again.
				if (fin2 != null)
				{ 
					try { fin2.close(); } 
					catch (Error er) {} 
					catch (Exception ex) {}
				}
				boolean opened = false;
				try
				{
					opt.inSampleSize = scale;
					fin2 = Common.instance.getContentResolver().openInputStream(imagePath);
					opened = true;
				}
				catch (Error er) { fin2 = null; }
				catch (Exception ex) { fin2 = null; }
				if (opened)
				{
					try
					{
						origBmp = BitmapFactory.decodeStream(fin2, null, opt);
						ByteArrayOutputStream bao = new ByteArrayOutputStream();
						origBmp.compress(Bitmap.CompressFormat.PNG, 100, bao);
						try { fin2.close(); }
						catch (Error er) {}
						catch (Exception ex) {}
						break;
					}
					catch (Error er) {}
					catch (Exception ex) {}
				}
				// Each failure halves sampleSize and doubles scale. Starting from 1024 with scale
				// 2, the attempts use scale 2, 4 and 8; after the third failure sampleSize is 128,
				// below 256, and the loop ends.
				sampleSize /= 2;
				scale *= 2;
				if (sampleSize < 256)
				{
					try { if (fin2 != null) fin2.close(); }
					catch (Exception ex) {}
					break;
				}
			}
    	}
    	catch (FileNotFoundException e)
    	{
    	}
    	catch (OutOfMemoryError err)
    	{
    		Common.instance.customImage = "";
    		Logger.log("Images", "decodeUri() background load fail");
    		Common.instance.backgroundTexture = 1;
	        Common.instance.showShortToastRes(R.string.dc_out_of_memory);
			CardImages.loadBackground();
    	}
    	finally
    	{
    		// Closes the stream used for the bounds pass. The retry streams are closed inside the
    		// loop.
    		if (fin != null)
    		{
    			try { fin.close(); }
    			catch (Error er) {}
    			catch (Exception ex) {}
    		}
    	}
        return origBmp;
	}
}
