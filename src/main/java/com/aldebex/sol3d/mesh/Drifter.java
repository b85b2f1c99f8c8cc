/*
 * Draws a flat copy of another mesh, using the CardImages.shadow texture, shifted down and
 * slightly right. It is suppressed during most deal states and for an idle pose at rotX -27. When
 * the deck is idle, it folds the Y turn into 0 to 90 degrees.
 */
package com.aldebex.sol3d.mesh;

import com.aldebex.sol3d.actor.CardImages;
import com.aldebex.sol3d.actor.Deck;

import javax.microedition.khronos.opengles.GL10;

public class Drifter extends Mesh {
	
	public Drifter() {
		super();

		float[] tempV = { -0.36702126f, -0.5f, 0, 
						   0.36702126f, -0.5f, 0, 
						  -0.36702126f,  0.5f, 0, 
						   0.36702126f,  0.5f, 0 };
		setVertices(tempV);

		short[] tempI = { 0, 1, 2, 1, 3, 2 };
		setIndices(tempI);

		float[] tempUV = new float[] { 0, 1, 0.53906f, 1,
									   0, 0.2656f, 0.53906f, 0.2656f,
		 };
		setTexCoords(tempUV);
	}

	public void moveAndDraw(GL10 gl, Mesh source) {
		copyFrom(source);

		// No copy is drawn in deal states 1 to 6, or in state 7 while the source is above Y 1.1.
		if (Deck.instance.dealState > 0 && Deck.instance.dealState < 7) {
			return;
		}
		if (Deck.instance.dealState == 7 && this.posY > 1.1f) {
			return;
		}
		if (Deck.instance.busyCount == 0 && this.rotX == -27f) {
			return;
		}

		// The downward shift grows with offZ: at offZ 0 it is 0.25, and at offZ 1 it is 0.35.
		this.posY -= this.offZ * 0.1f + 0.25f;
		this.posX += 0.03f;

		// rot2Y is wrapped into [0,360), then folded by 180 and mirrored about 90, so 300 becomes
		// 120 and then 60. The result always lies in [0,90].
		if (Deck.instance.busyCount == 0) {
			while (this.rot2Y >= 360f) {
				this.rot2Y -= 360f;
			}
			while (this.rot2Y < 0f) {
				this.rot2Y += 360f;
			}
			if (this.rot2Y >= 180f) {
				this.rot2Y -= 180f;
			}
			if (this.rot2Y > 90f) {
				this.rot2Y = 180f - this.rot2Y;
			}
		}
		super.flat = true;
		super.fading = false;
		render(gl, false);
	}
	
	public void refreshTexture() {
		super.setTexture(CardImages.shadow);
	}
}
