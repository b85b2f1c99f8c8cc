/*
 * Base drawable for a single textured quad, with fixed-function GL state set up and restored
 * around each draw. Each mesh keeps a two-stage pose: a translation and rotation, then an offset
 * and a second rotation. render draws a mesh only when its fading flag matches the pass it is
 * called for, and then chooses its tint from the dim, fading and glow flags. Textures are uploaded
 * lazily on the first render after setTexture. copyFrom moves only the pose between meshes, which
 * lets several meshes share one placement.
 */
package com.aldebex.sol3d.mesh;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLUtils;

import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.Front;
import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.log.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Mesh {
	private FloatBuffer vertices = null;
	private ShortBuffer indices = null;

	private FloatBuffer texCoords;
	private Bitmap texture;
	/**
	 * textureId stays -1 until the first upload, and until then render draws without binding any
	 * texture coordinates.
	 */
	private int textureId = -1;
	private boolean uploadPending = false;

	private int indexCount = -1;

	public float posX = 0, posY = 0, posZ = 0;
	public float rotX = 0, rotY = 0, rotZ = 0;
	public float offX = 0, offY = 0, offZ = 0;
	public float rot2X = 0, rot2Y = 0, rot2Z = 0;

	public boolean flat = false, visible = true, fading = false;
	public float fadeAlpha = 0;
	public boolean glow = false;
	public boolean mirrored = false;
	public boolean dim = false;

	public void render(GL10 gl, boolean fading) {
		if (Front.backgrounded) {
			return;
		}

		try {
			if (!this.visible) {
				return;
			}
			// A fading mesh draws only when render is called with fading true, and a solid mesh
			// only when it is called with fading false.
			if (fading && !this.fading) {
				return;
			}
			if (!fading && this.fading) {
				return;
			}
			
			// Dimmed meshes draw only in the solid, non-glow case, with every color channel scaled
			// to 0.06.
			if (this.dim && (this.fading || this.glow)) {
				return;
			}

			if (this.dim) {
				gl.glColor4f(0.06f, 0.06f, 0.06f, 0.06f);
			}
			else {
				gl.glColor4f(1, 1, 1, 1);
			}
			
			if (this.flat) {
				if (this.fading) {
					return;
				}
				gl.glDisable(GL10.GL_DEPTH_TEST);
				gl.glDisable(GL10.GL_DITHER);
			}
			// Setting all four channels to fadeAlpha scales the whole texel evenly, which suits
			// the ONE, ONE_MINUS_SRC_ALPHA blend below.
			if (this.fading) {
				gl.glDisable(GL10.GL_DEPTH_TEST);
				float alpha = this.fadeAlpha;
				gl.glColor4f(alpha, alpha, alpha,
						alpha);
			}
			if (this.glow) {
				gl.glDisable(GL10.GL_DEPTH_TEST);
				// The divisor runs from 100 at animator alpha 0 to 160 at alpha 1, so a channel
				// value of 160 gives 1.6 at rest and 1.0 at full alpha.
				float divisor = (100f + (Deck.instance.cardAnimator.alpha * 60f));
				gl.glColor4f(
						Color.red(Common.instance.backgroundColor) / divisor,
						Color.green(Common.instance.backgroundColor)
								/ divisor,
						Color.blue(Common.instance.backgroundColor)
								/ divisor, 1);
			}

			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			gl.glFrontFace(GL10.GL_CCW);
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glCullFace(GL10.GL_BACK);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertices);

			// The upload is deferred to here because it needs the GL10 handle, which only render
			// receives.
			if (this.uploadPending) {
				this.uploadTexture(gl);
				this.uploadPending = false;
			}

			if (this.textureId != -1 && this.texCoords != null) {
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoords);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
			}

			// Transforms apply from the pose's outermost to its innermost part: push back by
			// baseScale, translate by pos, rotate by rot, translate by off, then rotate by rot2.
			gl.glLoadIdentity();
			gl.glTranslatef(0, 0, -Common.baseScale);

			gl.glTranslatef(this.posX, this.posY, this.posZ);

			gl.glRotatef(this.rotX, 1, 0, 0);
			gl.glRotatef(this.rotY, 0, 1, 0);
			gl.glRotatef(this.rotZ, 0, 0, 1);
			
			gl.glTranslatef(this.offX, this.offY, this.offZ);

			gl.glRotatef(this.rot2X, 1, 0, 0);
			gl.glRotatef(this.rot2Y, 0, 1, 0);
			gl.glRotatef(this.rot2Z, 0, 0, 1);

			// Turning 180 degrees about Y makes the quad face away, so with back-face culling on
			// it shows only from the opposite side.
			if (mirrored) {
				gl.glRotatef(180, 0, 1, 0);
			}

			gl.glDrawElements(GL10.GL_TRIANGLES, this.indexCount,
					GL10.GL_UNSIGNED_SHORT, this.indices);
			
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			if (this.textureId != -1 && this.texCoords != null) {
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			
			gl.glDisable(GL10.GL_BLEND);
			gl.glDisable(GL10.GL_CULL_FACE);
			// Depth test and dither are switched back on only for the flags that turned them off
			// above.
			if (this.flat) {
				gl.glEnable(GL10.GL_DEPTH_TEST);
				gl.glEnable(GL10.GL_DITHER);
			}
			if (this.fading) {
				gl.glEnable(GL10.GL_DEPTH_TEST);
			}
			if (this.glow) {
				gl.glEnable(GL10.GL_DEPTH_TEST);
			}
		}
		catch (Exception | Error e) {
			Logger.error("Mesh", "render()", e);
		}
	}

	protected void setVertices(float[] vertices) {
		// The direct buffer uses native byte order at 4 bytes per float, and its position is reset
		// to 0 so GL reads from the first element.
		ByteBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4);
		buffer.order(ByteOrder.nativeOrder());
		this.vertices = buffer.asFloatBuffer();
		this.vertices.put(vertices);
		((Buffer) this.vertices).position(0);
	}

	protected void setIndices(short[] indices) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(indices.length * 2);
		buffer.order(ByteOrder.nativeOrder());
		this.indices = buffer.asShortBuffer();
		this.indices.put(indices);
		((Buffer) this.indices).position(0);
		// indexCount is what glDrawElements uses, so it must match the buffer just set; it stays
		// -1 until indices are given.
		this.indexCount = indices.length;
	}

	protected void setTexCoords(float[] textureCoords) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(textureCoords.length * 4);
		buffer.order(ByteOrder.nativeOrder());
		this.texCoords = buffer.asFloatBuffer();
		this.texCoords.put(textureCoords);
		((Buffer) this.texCoords).position(0);
	}

	public void setTexture(Bitmap t) {
		this.texture = t;
		// A null bitmap schedules no upload and leaves the last uploaded texture id in place.
		this.uploadPending = (this.texture != null);
	}

	private void uploadTexture(GL10 gl) {
		int[] ids = new int[1];
		gl.glDeleteTextures(1, ids, 0);
		gl.glGenTextures(1, ids, 0);
		this.textureId = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.texture, 0);
	}

	/**
	 * Copies only the twelve pose fields, not textures, flags or fadeAlpha; a null source leaves
	 * the mesh unchanged.
	 */
	public void copyFrom(Mesh source) {
		if (source == null) {
			return;
		}

		this.posX = source.posX;
		this.posY = source.posY;
		this.posZ = source.posZ;
		this.rotX = source.rotX;
		this.rotY = source.rotY;
		this.rotZ = source.rotZ;
		this.offX = source.offX;
		this.offY = source.offY;
		this.offZ = source.offZ;
		this.rot2X = source.rot2X;
		this.rot2Y = source.rot2Y;
		this.rot2Z = source.rot2Z;
	}
}
