/*
 * Launches the app as the system would and steps it by hand; the other tests use its static
 * helpers for launching, looper time, GL frames and moving between screens. The game server is
 * started once and kept in a static field. Every frame goes through Front's GameRenderer with the
 * shared gl, and the main looper gets 30 ms after each frame, so posted work and drawing take
 * turns in a fixed order.
 */
package com.aldebex.sol3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.aldebex.standin.GlStandIn;
import com.aldebex.standin.ServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does (Common from the manifest, then Front as the launcher), plays
 * the GL host's part by driving GameRenderer with the GL10 stand-in, and writes target/start.png.
 * The game-server stand-in serves the folder server/ through the proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * A single GL10 shared by every test, including the colour test's proxy, which forwards its
	 * calls here.
	 */
	static final GL10 gl = GlStandIn.create();
	static ServerStandIn server;

	/** Brings Front up, runs its posted setup and the first frames. */
	static ActivityController<Front> launch() throws Exception {
		// The server starts on the first launch only and is reused by every later launch in the
		// same JVM.
		if (server == null) server = ServerStandIn.start(new File("server"));
		ActivityController<Front> controller = Robolectric.buildActivity(Front.class).setup();
		idle(Duration.ofMillis(100));
		Front front = controller.get();
		// Created, then changed to the screen size, in the order a GLSurfaceView calls them,
		// before any frame is drawn.
		front.renderer.onSurfaceCreated(gl, null);
		front.renderer.onSurfaceChanged(gl, Common.screenWidth, Common.screenHeight);
		frames(5);
		return controller;
	}

	static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Draws frames as the GL thread would, letting the main looper run between them. */
	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			// Front.instance is used, so frames always go to the current Front.
			Front.instance.renderer.onDrawFrame(gl);
			idle(Duration.ofMillis(30));
		}
	}

	/** Takes the screen the app just started from 'from' and brings it up over it. */
	static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> cls) {
		// Idling first records the startActivity from the click. The started intent must name cls,
		// and from is paused before the new screen is set up, as on a device.
		idle(Duration.ofMillis(10));
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		from.pause();
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The screen has finished itself; the one below comes back. */
	static void close(ActivityController<?> screen, ActivityController<?> back) {
		assertTrue(screen.get().isFinishing());
		// Pause, resume the screen below, then stop, which is Android's order; back applies its
		// changes before the closing screen's onStop runs.
		screen.pause();
		back.resume();
		screen.stop();
		idle(Duration.ofMillis(100));
		// Front draws a few frames so that the settings it applied reach the renderer.
		if (back.get() instanceof Front) frames(3);
	}

	static void screenshot(File file) throws Exception {
		View decor = Front.instance.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void start() throws Exception {
		launch();
		frames(40);
		screenshot(new File("target/start.png"));
	}
}
