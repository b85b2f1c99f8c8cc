/*
 * Runs a render loop for a suit order surface until setRunning(false). When the frame timer
 * allows, each pass animates the first four cards of suitOrderView. Every pass locks the surface
 * canvas, calls drawView.onDraw under the holder's lock, and posts the canvas. The view to animate
 * and the view to draw come in as separate constructor arguments.
 */
package com.aldebex.sol3d;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.aldebex.sol3d.log.Cooldown;
import com.aldebex.sol3d.log.Logger;

public class SuitOrderDrawThread extends Thread {

	/**
	 * Volatile so that a setRunning call from another thread is seen by the loop on its next
	 * check.
	 */
	private volatile boolean running = false;

	private final SurfaceHolder holder;
	private SuitOrderView drawView;
	/**
	 * 1000 / 60 is integer division and gives 16 ms, so animation steps run at most about 62 times
	 * per second.
	 */
	private Cooldown frameTimer = new Cooldown(1000 / 60);
	final SuitOrderView suitOrderView;
	
	SuitOrderDrawThread(SuitOrderView suitOrderView, SurfaceHolder surfaceHolder, SuitOrderView appPanel) {
		super();
		this.suitOrderView = suitOrderView;
		holder = surfaceHolder;
		drawView = appPanel;
	}

	final void setRunning(boolean run) {
		running = run;
	}

	@Override
	public void run() {
		super.run();
	    Canvas canvas;
		while (running) {
			// animate is called on the first four cards, so cards must hold at least four
			// entries.
			if (frameTimer.tryRestart()) {
				for (int i = 0; i < 4; i++) {
					suitOrderView.cards[i].animate();
				}
			}
			canvas = null;
			try {
				canvas = holder.lockCanvas(null);
				// running is checked again inside the lock, so a stop requested after the canvas
				// was locked skips the draw.
				synchronized (holder) {
					if (running)
						drawView.onDraw(canvas);
				}
			} finally {
				// lockCanvas can return null, for example before the surface exists, so the canvas
				// is posted only when one was obtained. A failure while posting is logged and the
				// loop goes on.
				if (canvas != null) {
					try {
						holder.unlockCanvasAndPost(canvas);
					} catch (Error e) {
						Logger.error("SuitOrderView", "DrawThread() run", e);
					} catch (Exception e) {
						Logger.error("SuitOrderView", "DrawThread() run", e);
					}
				}
			}
		}
	}
}
