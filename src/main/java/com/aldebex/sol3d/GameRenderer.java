package com.aldebex.sol3d;

import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.effects.StarField;
import com.aldebex.sol3d.log.Logger;
import com.aldebex.sol3d.mesh.Background;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL renderer that paces frames, skips drawing while idle, and stops drawing while paused.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

	/**
	 * Lock guarding running; pause, resume and onDrawFrame all touch it inside synchronized
	 * blocks.
	 */
	private Object lock = new Object();
	private volatile boolean running = false;
	private boolean skipFirstFrame = true;
	ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(4);
	public int idleFrames = 0;
	public int pendingCount = 0;
	public int touchCount = 0;
	boolean idleCheckPosted = false;

	// Set initial values of frame state.
	private long frameStartNanos = 0;
	private long lastFrameNanos = 0;
	private long frameDeltaMs = 0;

	// Number of idle frames before the deck is checked on the UI thread.
	private final int idleThreshold = 40;

	private final int warmupFrames = 10;

	private Background boardRenderer;

	public GameRenderer() {

		boardRenderer = new Background();
	}

	/**
	 * Reloads the background and returns the renderer to full frame rate.
	 */
	public void reset() {
		boardRenderer.reloadBackground();
		if (idleFrames > 0) {
			idleFrames = 0;
		}
	}

	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		// Clear colour comes from backgroundColor, each 0..255 channel scaled to 0..1, e.g. 255
		// becomes 1.0.
		gl.glClearColor(Color.red(Common.instance.backgroundColor) / 255.0f, Color.green(Common.instance.backgroundColor) / 255.0f,
				Color.blue(Common.instance.backgroundColor) / 255.0f, 1.0f);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glClearStencil(0);
	}

	@Override
	public void onDrawFrame(final GL10 gl) {

		if (Front.backgrounded) {
			Logger.debug("OpenGLRenderer", "Front.Quitting exit");
			return;
		}

		if (Deck.instance == null) {
			Logger.debug("OpenGLRenderer", "Deck.self == null exit");
			return;
		}

		// Skip the first frame after the surface is created or resumed.
		if (skipFirstFrame) {
			skipFirstFrame = false;
			Logger.debug("OpenGLRenderer", "mSkipFirst exit");
			return;
		}
		Deck.instance.update();

		// Target frame time: 100ms after a long idle period, otherwise 25ms.
		int speedSleepMillis = !Deck.instance.hasAnimation() && this.idleFrames > 80 ? 100 : 25;

		// Get nano time at the beginning of this frame.
		frameStartNanos = System.nanoTime();

		// Milliseconds since the last frame ended.
		frameDeltaMs = (long) ((frameStartNanos - lastFrameNanos) / 1000000.0d);

		// Calculate need to sleep to match desired frame rate.
		long currentSleep = 0;
		// Example: with a 25 ms target and 10 ms since the last frame, the sleep is 15 ms. On the
		// first frame lastFrameNanos is 0, so the gap is huge and there is no sleep. An interrupt
		// only cuts the sleep short.
		if (frameDeltaMs < speedSleepMillis) {
			currentSleep = speedSleepMillis - frameDeltaMs;
		}

		if (currentSleep > speedSleepMillis) {
			currentSleep = speedSleepMillis;
		}

		if (currentSleep > 0) {
			try {
				Thread.sleep(currentSleep);
			}
			catch (InterruptedException e) {
			}
		}

		// Time stamp used to compute the sleep at the next frame.
		lastFrameNanos = System.nanoTime();

		synchronized (lock) {
			// Don't draw while paused.
			if (!running) {
				Logger.debug("OpenGLRenderer", "mSynch exit");
				return;
			}
		}

		// An animation or selection keeps the renderer at full rate and rearms the idle check.
		if (Deck.instance.hasAnimation() || Deck.instance.hasSelection) {
			idleCheckPosted = false;
			if (this.idleFrames > 0) {
				this.idleFrames = 0;
			}
		}
		else {
			idleFrames++;
			// After 40 idle frames, DeckResetTask is posted to the UI thread once per idle spell,
			// and that frame is not drawn.
			if (idleFrames > idleThreshold) {
				if (!idleCheckPosted) {
					idleCheckPosted = true;
					Common.currentActivity.runOnUiThread(new DeckResetTask(this));
					return;
				}
				// Past 80 the count stays at 81, so the slow idle frame rate holds. idleCheckPosted stays
				// true, so the task is not posted again.
				if (idleFrames > idleThreshold * 2) {
					this.idleFrames = idleThreshold * 2 + 1; // Keep from overflowing
				}
			}
		}

		// RENDER: Draw background color.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		boardRenderer.render(gl, false);
		Deck.instance.renderPiles(gl);
		Deck.instance.renderShadows(gl);
		if (Common.instance.motionBlur) {
			Deck.instance.renderCards(gl, true);
		}
		Deck.instance.renderCards(gl, false);
		Deck.instance.renderHighlight(gl);
		// Called after every drawn frame, not only the first.
		Front.instance.removeSplashScreen();
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// Aspect ratio is width over height, e.g. 1920x1080 gives about 1.78.
		float aspect = (float) width / (float) height;
		GLU.gluPerspective(gl, 45.0f, aspect, 0.1f, 1000.0f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		if (idleFrames > 0) {
			idleFrames = 0;
		}

		// Skip the first frame on the new surface.
		skipFirstFrame = true;

		// Textures must be reloaded when the surface is replaced.
		StarField.needsTextureLoad = true;

	}

	/**
	 * No-op when already paused. Once running is false, onDrawFrame returns before drawing.
	 */
	public void pause() {
		synchronized (lock) {
			if (!running) {
				return;
			}
			running = false;

			lock.notifyAll();
		}
	}

	public void resume() {
		synchronized (lock) {
			if (running) {
				return;
			}
			// Rearms skipFirstFrame so the first frame after a resume is not drawn.
			skipFirstFrame = true;
			running = true;

			lock.notifyAll();
		}
	}
}
