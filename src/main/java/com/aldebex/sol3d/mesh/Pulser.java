/*
 * Draws a glowing highlight quad, using CardImages.highlight, whose alpha pulses. tick moves frame
 * up from 0 to 4 and back down, one step each time the scaled cooldown allows. alpha is set to
 * frame divided by 4.
 */
package com.aldebex.sol3d.mesh;

import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.actor.CardImages;
import com.aldebex.sol3d.log.Cooldown;

public class Pulser extends Mesh {

	private final int frames = 4;
	private int frame = 0;
	private boolean forward = true;
	public float alpha = 1;
	private final int delay = 20;
	private final Cooldown timer = new Cooldown(this.delay);

	public Pulser() {
		super();

		float[] tempV = { -0.49983376f, -0.6328125f, 0, 0.49983376f, -0.6328125f,
				0, -0.49983376f, 0.6328125f, 0, 0.49983376f, 0.6328125f, 0 };
		setVertices(tempV);

		short[] tempI = { 0, 1, 2, 1, 3, 2 };
		setIndices(tempI);

		float[] tempUV = new float[] { 0, 1, 0.8046875f, 1, 0, 0, 0.8046875f,
				0 };
		setTexCoords(tempUV);

		this.glow = true;
		this.refreshTexture();
	}

	public void refreshTexture() {
		super.setTexture(CardImages.highlight);
	}

	public void tick() {
		// Whenever the timer allows a step, frame changes by one and reverses at 0 and 4, so the
		// sequence runs 0,1,2,3,4,3,2,1,0.
		if (this.timer.tryStart(Common.instance.scaleSpeedFast(this.delay))) {
			if (this.forward) {
				this.frame++;
				if (this.frame == this.frames) {
					this.forward = false;
				}
			} else {
				this.frame--;
				if (this.frame == 0) {
					this.forward = true;
				}
			}
		}
		// alpha takes only the values 0, 0.25, 0.5, 0.75 and 1.
		this.alpha = 1f * this.frame / this.frames;
	}

}
