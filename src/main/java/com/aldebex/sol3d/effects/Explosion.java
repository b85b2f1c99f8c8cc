/*
 * Animates a one-shot burst of card fragments in OpenGL ES 1.x. The constructor scatters a fixed
 * set of Particle objects over a small area and builds one quad that all of them share. Each draw
 * call first advances the simulation by elapsed wall-clock time. It then renders every living
 * particle as that quad, with the particle's own offset, roll and texture coordinates. Once update
 * sees every particle expired, it clears alive, and later draw and update calls return at once.
 */
package com.aldebex.sol3d.effects;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.actor.CardImages;
import com.aldebex.sol3d.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Explosion {
	
	// Current number of particles.
	private int particleCount = 25;
	/**
	 * Sized by particleCount in the constructor; every slot is filled before any draw or update
	 * can run.
	 */
	private Particle[] particles;
	private Random random;

	// Quad vertex data
	private float quadHalfWidth = (float) (4.0f * 0.036);
	/**
	 * With the 0.036 factor the quad is 0.288 by 0.432, a 2:3 shape like a card.
	 */
	private float quadHalfHeight = (float) (6.0f * 0.036);
	/**
	 * Four corners in the order (-w,-h), (w,-h), (-w,h), (w,h); each particle's texCoords must
	 * list UVs in this same order.
	 */
	private FloatBuffer quadVertices;
	private ShortBuffer quadIndices;
	
	// Particle physics parameters.
	private float gravity = 2.0f;
	/**
	 * Fraction of velocity removed per second, applied as v -= v * damping * delta.
	 */
	private float damping = 1.0f;
	
	/**
	 * Wall-clock milliseconds of the last update; the first update measures from construction.
	 */
	private long lastUpdateTime;
	/**
	 * -1 means no GL texture exists yet, so draw retries the upload and skips binding.
	 */
	private int textureId = -1;
	/**
	 * Row and column into CardImages.deckFaces, naming which card image the fragments show.
	 */
	private int sheetRow;
	private int sheetColumn;
	/**
	 * Set by the caller; draw adds this offset after pushing the scene back by Common.baseScale.
	 */
	public float originX;
	public float originY;
	public float originZ;
	public boolean alive = true;

	
	public Explosion(int sheetRow, int sheetColumn) {
		this.sheetRow = sheetRow;
		this.sheetColumn = sheetColumn;
		// Create the particles and particle positions.
		particles = new Particle[particleCount];
		random = new Random(System.currentTimeMillis());
		for (int i = 0; i < particleCount; i++)	{
			particles[i] = new Particle();
			initParticle(i);
		}
		// Setup quad vertex positions (2 triangles).
		float[] vertices = new float[4 * 3];
		int vertexIndex = 0;
		// Bottom-left corner.
		vertices[vertexIndex++] = -quadHalfWidth;
		vertices[vertexIndex++] = -quadHalfHeight;
		vertices[vertexIndex++] = 0.0f;
		vertices[vertexIndex++] = quadHalfWidth;
		vertices[vertexIndex++] = -quadHalfHeight;
		vertices[vertexIndex++] = 0.0f;
		vertices[vertexIndex++] = -quadHalfWidth;
		vertices[vertexIndex++] = quadHalfHeight;
		vertices[vertexIndex++] = 0.0f;
		vertices[vertexIndex++] = quadHalfWidth;
		vertices[vertexIndex++] = quadHalfHeight;
		vertices[vertexIndex++] = 0.0f;
		quadVertices = toFloatBuffer(vertices);

		// Triangles 0,1,2 and 1,3,2 both wind counter-clockwise, which the GL_CCW front face and
		// back-face culling in draw rely on; swapping an index pair would cull them.
		short[] indices = new short[6];
		int vertex = 0;
		int index = 0;
		indices[index++] = (short) vertex;
		indices[index++] = (short)(vertex + 1);
		indices[index++] = (short)(vertex + 2);
		indices[index++] = (short)(vertex + 1);
		indices[index++] = (short)(vertex + 3);
		indices[index++] = (short)(vertex + 2);
		quadIndices = toShortBuffer(indices);
		
		// Initialize particle physics timing.
		lastUpdateTime = System.currentTimeMillis();
	}
	
	/**
	 * Sets the particle at the specified index to it's starting values.
	 */
	private void initParticle(int index) {
		float areaWidth = Particle.AREA_WIDTH;
		float areaHeight = Particle.AREA_HEIGHT;
		// x falls in [-0.25, 0.25) and y in [-0.4, 0.4), centred on the burst origin.
		particles[index].x = random.nextFloat() * areaWidth - areaWidth / 2.0f;
		particles[index].y = random.nextFloat() * areaHeight - areaHeight / 2.0f;
		particles[index].z = 0.0f;
		particles[index].buildTexCoords();
		particles[index].rotationSpeed = random.nextFloat() * 20.0f - 10.0f;
		
		// Determine initial velocity based on location.
		particles[index].velocityX = 8.0f * particles[index].x;
		// Always upward and faster near the top: y = -0.4 gives 4*0.4+2 = 3.6, while y = 0.4 gives
		// 4*1.2+2 = 6.8. velocityX = 8x spreads fragments outward, up to 2.0 at the edges.
		particles[index].velocityY = 4.0f * (particles[index].y + areaHeight) + 2.0f;
		particles[index].velocityZ = random.nextFloat() * 10.0f - 5.0f;
		
		// Random lifetime (seconds).
		particles[index].life = random.nextFloat() * 1.5f + 0.5f;
	}

	private FloatBuffer toFloatBuffer(float[] a) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(4 * a.length);
		buffer.order(ByteOrder.nativeOrder());
		FloatBuffer fb = buffer.asFloatBuffer();
		fb.put(a);
		fb.position(0);
		return fb;
	}

	private ShortBuffer toShortBuffer(short[] a) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(4 * a.length);
		buffer.order(ByteOrder.nativeOrder());
		ShortBuffer sb = buffer.asShortBuffer();
		sb.put(a);
		sb.position(0);
		return sb;
	}	
	
	/**
	 * update runs before rendering, so the frame that expires the last particle still draws, and
	 * the block at the end then frees the texture.
	 */
	public void draw(GL10 gl) {
		if (!alive) return;
		update();
		// The card bitmap is read only here, inside a GL call, because texture creation needs the
		// current context.
		if (textureId == -1) loadTexture(gl);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		// Enable vertex arrays.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D); 
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); 
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, quadVertices);
		// The identity load replaces any camera transform for the burst; the matching pop restores
		// it for later drawing.
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, -Common.baseScale);
		gl.glTranslatef(originX, originY, originZ);
		for (int i = 0; i < particleCount; i++) {
			if (particles[i].life > 0) {
				gl.glPushMatrix();
				gl.glTranslatef(particles[i].x, particles[i].y, particles[i].z);	
				gl.glRotatef(particles[i].rotation, 0, 0, 1);
				// Without a texture the quads are still drawn, untextured.
				if (textureId != -1) { 
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, particles[i].texCoords); 
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId); 
				}
				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, quadIndices);
				gl.glPopMatrix();
			}
		}
		gl.glPopMatrix();
		// A burst that has expired is never drawn again, so its texture is freed.
		if (!alive && textureId != -1) {
			gl.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = -1;
		}
	}

	/**
	 * Any failure in the lookup, such as an index out of range, or a null bitmap leaves textureId
	 * at -1, so the next draw tries again.
	 */
	private void loadTexture(GL10 gl) {
		Bitmap face;
		try {
			face = CardImages.deckFaces[sheetRow][sheetColumn];
		} catch (Exception | Error e) {
			Logger.error("Explosion", "loadGLTexture() no objects?", e);
			return;
		}
		if (face == null) return;
		int[] textures = new int[1];
		gl.glDeleteTextures(1, textures, 0);
		gl.glGenTextures(1, textures, 0);
		textureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// If this upload fails, the error is logged and textureId keeps the generated name with no
		// image.
		try {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, CardImages.deckFaces[sheetRow][sheetColumn], 0);
		} catch (Exception | Error e) {
			Logger.error("Explosion", "loadGLTexture() recycled bitmap?", e);
		}
	}
	
	public void update() {
		if (!alive) return;
		long now = System.currentTimeMillis();
		float delta = (float)(now - lastUpdateTime) / 1000.0f;
		lastUpdateTime = now;
		int deadCount = 0;

		// Update each particle.
		for (int i = 0; i < particleCount; i++)
		{
			// Decay velocity based on damping.
			particles[i].velocityX -= particles[i].velocityX * damping * delta;
			particles[i].velocityY -= particles[i].velocityY * damping * delta;
			particles[i].velocityZ -= particles[i].velocityZ * damping * delta;

			particles[i].x += particles[i].velocityX * delta;
			particles[i].y += particles[i].velocityY * delta;
			particles[i].z += particles[i].velocityZ * delta;
			// Unlike position, rotation grows by a fixed step per call, not per second.
			particles[i].rotation += particles[i].rotationSpeed;

			// Apply some gravity.
			particles[i].y -= gravity * delta;

			// Decrease lifetime.
			particles[i].life -= delta;

			if(particles[i].life < 0) {
				deadCount++;
			}
		}

		// Only when every particle has gone below zero life is the burst finished.
		if(deadCount == particleCount) {
			alive = false;
		}
	}

	public boolean isAlive() {
		return alive;
	}
}
