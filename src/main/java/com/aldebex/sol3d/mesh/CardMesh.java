/*
 * Draws one card as two quads, a front and a mirrored back, that share one pose. Every frame,
 * render moves the previous frame's pose into start and the current pose into end. When the card
 * has moved or turned, it draws fading ghost copies along the path between them before the solid
 * card. The face and deck settings in Common choose which quad layout each side uses. setTexture
 * calls snapshot, so after a texture change the next frame draws no trail.
 */
package com.aldebex.sol3d.mesh;

import android.graphics.Bitmap;

import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.log.Logger;

import javax.microedition.khronos.opengles.GL10;

public class CardMesh extends Mesh {
	/**
	 * Small fixed jitter per card: dx and dy lie in [-0.005, 0.005) and spin is -1, 0 or 1
	 * degrees, applied only while cards are not straightened.
	 */
	public float dx = 0f, dy = 0f, spin = 0f;
	/**
	 * start holds the pose drawn last frame and end holds this frame's pose; the gap between them
	 * sets the trail length.
	 */
	private Mesh start, end;
	public boolean selected = false;
	private final int cardId;

	public Mesh frontMesh;
	public Mesh backMesh;

	public CardMesh(int card) {
		super();
		frontMesh = new Mesh();
		backMesh = new Mesh();
		backMesh.mirrored = true;
		start = new Mesh();
		end = new Mesh();

		this.cardId = card;
		setupFaces();
		dx = (Common.instance.random.nextFloat() / 100f) - 0.005f;
		dy = (Common.instance.random.nextFloat() / 100f) - 0.005f;
		spin = Common.instance.random.nextInt(3) - 1;
	}

	public void setupFaces() {
		// Narrow face layout
		float[] tempUV = { 0, 1, 0.7109375f, 1, 0, 0, 0.7109375f, 0 };

		float[] tempV = { -0.35546875f, -0.5f, 0, 0.35546875f, -0.5f, 0,
				-0.35546875f, 0.5f, 0, 0.35546875f, 0.5f, 0 };

		// Same narrow layout, used for face style 1
		float[] tempUVB = { 0, 1, 0.7109375f, 1, 0, 0, 0.7109375f, 0 };

		float[] tempVB = { -0.35546875f, -0.5f, 0, 0.35546875f, -0.5f, 0,
				-0.35546875f, 0.5f, 0, 0.35546875f, 0.5f, 0 };

		// Wider layout, cropped from the lower part of the texture
		float[] tempUVC = { 0, 1, 0.5390625f, 1, 0, 0.265625f,
				0.5390625f, 0.265625f };

		float[] tempVC = { -0.36702126f, -0.5f, 0, 0.36702126f,
				-0.5f, 0, -0.36702126f, 0.5f, 0, 0.36702126f,
				0.5f, 0 };

		short[] tempI = { 0, 1, 2, 1, 3, 2 };

		// Ids above 52 always use the wide layout cropped from the lower texture, whatever face
		// style is chosen.
		if (cardId > 52) {
			frontMesh.setVertices(tempVC);
			frontMesh.setTexCoords(tempUVC);
		} else {
			switch (Common.instance.getCurrentFace()) {
			case 0:
				frontMesh.setVertices(tempV);
				frontMesh.setTexCoords(tempUV);
				break;
			case 1:
				frontMesh.setVertices(tempVB);
				frontMesh.setTexCoords(tempUVB);
				break;
			case 2:
				frontMesh.setVertices(tempVC);
				frontMesh.setTexCoords(tempUVC);
				break;
			case 3:
				frontMesh.setVertices(tempVB);
				frontMesh.setTexCoords(tempUV);
				break;
			}
		}

		frontMesh.setIndices(tempI);
		// Deck styles 8 and up use the narrow layout on the back, and lower styles use the wide
		// one.
		if (Common.instance.getCurrentDeck() >= 8) {
			backMesh.setVertices(tempV);
			backMesh.setTexCoords(tempUV);
		} else {
			backMesh.setVertices(tempVC);
			backMesh.setTexCoords(tempUVC);
		}
		backMesh.setIndices(tempI);
	}

	@Override
	public void render(GL10 gl, boolean fading) {
		try {

			// Yesterday's end becomes today's start, so the trail spans exactly the movement made
			// since the last render.
			start.copyFrom(end);


			if (start==null || frontMesh==null || backMesh==null || Deck.instance==null) {
				return;
			}

			end.posX = posX;
			end.posY = posY;
			end.posZ = posZ;
			end.rotX = rotX;
			end.rotY = rotY;
			end.rotZ = rotZ;
			end.offX = offX;
			end.offY = offY;
			end.offZ = offZ;
			end.rot2X = rot2X;
			end.rot2Y = rot2Y;
			end.rot2Z = rot2Z;

			// Jitter is skipped for flat, glowing or dimmed cards, so those draw at their exact
			// pose.
			if (!Common.instance.straightenCards && !this.flat && !this.glow
					&& !this.dim) {
				end.posX += this.dx;
				end.posY += this.dy;
				end.rot2Z += this.spin;
			}

			frontMesh.flat = this.flat;
			backMesh.flat = this.flat;

			frontMesh.visible = this.visible;
			backMesh.visible = this.visible;

			frontMesh.dim = this.dim;
			backMesh.dim = this.dim;

			// There are 14 ghosts per unit of XY travel, truncated; a move of 0.5 gives 7. A pure
			// rotation gives 0, so the check below forces 13 ghosts to show a flip or spin.
			int iterations = (int) (Math.sqrt((start.posX - end.posX)
					* (start.posX - end.posX) + (start.posY - end.posY)
					* (start.posY - end.posY)) * 14);

			if (iterations == 0) {
				if (start.rotX != end.rotX || start.rotY != end.rotY
						|| start.rotZ != end.rotZ || start.rot2X != end.rot2X
						|| start.rot2Y != end.rot2Y || start.rot2Z != end.rot2Z) {
					iterations = 13;
				}
			}

			// Ghost copies are marked fading, so Mesh.render draws them only on a call made with
			// fading true. It also skips flat meshes that are fading, so flat cards get no trail.
			frontMesh.fading = true;
			backMesh.fading = true;

			if (Deck.instance.dealState > 0 || Deck.instance.busyCount > 0) {
				// No trail while dealing or busy
				iterations = 0;
			}

			// factor runs from 0 up to (n-1)/n, so no ghost lands exactly on the final pose, which
			// is drawn solid below.
			for (int i = 0; i < iterations; i++) {
				float factor = 1f * i / iterations;
				frontMesh.posX = start.posX + (end.posX - start.posX) * factor;
				frontMesh.posY = start.posY + (end.posY - start.posY) * factor;
				frontMesh.posZ = start.posZ + (end.posZ - start.posZ) * factor;

				frontMesh.rotX = start.rotX + (end.rotX - start.rotX) * factor;
				frontMesh.rotY = start.rotY + (end.rotY - start.rotY) * factor;
				frontMesh.rotZ = start.rotZ + (end.rotZ - start.rotZ) * factor;

				frontMesh.offX = start.offX + (end.offX - start.offX) * factor;
				frontMesh.offY = start.offY + (end.offY - start.offY) * factor;
				frontMesh.offZ = start.offZ + (end.offZ - start.offZ) * factor;

				frontMesh.rot2X = start.rot2X + (end.rot2X - start.rot2X)
						* factor;
				frontMesh.rot2Y = start.rot2Y + (end.rot2Y - start.rot2Y)
						* factor;
				frontMesh.rot2Z = start.rot2Z + (end.rot2Z - start.rot2Z)
						* factor;

				// Ghosts are pushed slightly behind the end pose in Z, by up to 0.001, so they
				// never sit in front of the card itself.
				if (frontMesh.posZ > end.posZ) {
					frontMesh.posZ = end.posZ - ((1f - factor) * 0.001f);
				}
				if (frontMesh.offZ > end.offZ) {
					frontMesh.offZ = end.offZ - ((1f - factor) * 0.001f);
				}

				backMesh.copyFrom(frontMesh);
				// Opacity rises along the trail: with 7 ghosts it goes from about 0.086 for the
				// oldest to 0.6 for the newest.
				frontMesh.fadeAlpha = (i + 1f) / iterations * 0.6f;
				backMesh.fadeAlpha = frontMesh.fadeAlpha;

				frontMesh.render(gl, fading);
				backMesh.render(gl, fading);
			}

			// The solid card is drawn last at the end pose with fading cleared, so it appears only
			// on a call made with fading false.
			frontMesh.copyFrom(end);
			backMesh.copyFrom(end);
			frontMesh.fading = false;
			backMesh.fading = false;
			frontMesh.render(gl, fading);
			backMesh.render(gl, fading);
		}
		catch (Exception | Error e) {
			Logger.error("CardMesh", "render()", e);
		}
	}

	@Override
	public void setTexture(Bitmap t) {
		frontMesh.setTexture(t);
		// The back quad always takes the bitmap from getBackgroundBitmap, whatever bitmap is
		// passed in.
		backMesh.setTexture(Common.instance.getBackgroundBitmap());
		snapshot();
	}

	public void snapshot() {
		start.copyFrom(this);
		end.copyFrom(this);
	}
}
