package com.aldebex.sol3d;

import static org.robolectric.Shadows.shadowOf;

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
	static final GL10 gl = GlStandIn.create();
	static ServerStandIn server;

	/** Brings Front up, runs its posted setup and the first frames. */
	static ActivityController<Front> launch() throws Exception {
		if (server == null) server = ServerStandIn.start(new File("server"));
		ActivityController<Front> controller = Robolectric.buildActivity(Front.class).setup();
		idle(Duration.ofMillis(100));
		Front front = controller.get();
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
			Front.instance.renderer.onDrawFrame(gl);
			idle(Duration.ofMillis(30));
		}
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
