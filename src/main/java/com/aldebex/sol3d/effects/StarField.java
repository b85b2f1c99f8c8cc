/*
 * Draws a small fountain of 11 coloured, textured star sprites over a chosen card or a fixed spot.
 * setDeck chooses the target: -1 hides the stars, -2 uses a fixed position that depends on
 * deckOnRight, and any other value is a card index in Deck. Each render call draws every live
 * star, moves it and fades its alpha. A star whose life runs out is re-spawned at the current
 * target, or parked hidden when the target is -1. Both the target and the texture-reload flag are
 * static, so they are shared by every StarField.
 */
package com.aldebex.sol3d.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.Front;
import com.aldebex.sol3d.R;
import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.log.Logger;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class StarField {

	/**
	 * Divisor for per-frame movement: each frame adds speed / 300 to position.
	 */
	private float travelSpeed = 30.0f;
	/**
	 * Z offset added to each star; render has already translated by -5, so stars sit 30 units
	 * back.
	 */
	private float depth = -25.0f;
	private FloatBuffer starVertices;
	private FloatBuffer starTexCoords;
	/**
	 * Public so other code can force a texture reload; render uploads the star bitmap on the next
	 * frame and then clears the flag.
	 */
	public static boolean needsTextureLoad = true;
	private int[] textureIds  = new int[1];
	/**
	 * Static, so changing the target on one StarField changes it for all of them.
	 */
	private static int currentDeck = -1;
	private Random random = new Random();
	private float[] texCoordData = {0.0f, 0.0f, 1.0f, 0.0f,	0.0f, 1.0f, 1.0f, 1.0f};
	private Star[] particles = new Star[11];
	/**
	 * Twelve pastel colours with each channel in 0.5..1; initParticle draws each channel from an
	 * independently random row.
	 */
	private float[][] palette = { 
			{1.0f,0.5f,0.5f},
			{1.0f,0.75f,0.5f},
			{1.0f,1.0f,0.5f},
			{0.75f,1.0f,0.5f},
			{0.5f,1.0f,0.5f},
			{0.5f,1.0f,0.75f},
			{0.5f,1.0f,1.0f},
			{0.5f,0.75f,1.0f},			
			{0.5f,0.5f,1.0f},	
			{0.75f,0.5f,1.0f},
			{1.0f,0.5f,1.0f},				
			{1.0f,0.5f,0.75f}				
	};
	
	private FloatBuffer toFloatBuffer(float[] a) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(4 * a.length);
		buffer.order(ByteOrder.nativeOrder());
		FloatBuffer fb = buffer.asFloatBuffer();
		fb.put(a);
		fb.position(0);
		return fb;
	}

	/**
	 * Re-spawns every star at once when the target changes, so the fountain jumps to the new card
	 * without waiting for old stars to fade.
	 */
	public void setDeck(int deckID) {
		if (currentDeck == deckID) return;
		currentDeck = deckID;
		for (int i=0; i<particles.length; i++) {
			initParticle(particles[i]); 
		}
	}

	public int getDeck() {
		return currentDeck;
	}
	
	public StarField() {
		initParticles();
	}

	private void initParticle(Star p) {
		if (currentDeck == -1) {
			p.life = -1.0f;
			return;
		}
		// Fade ranges 0.001..0.050 per frame, so a star starting at life 1 lasts roughly 20 to
		// 1000 frames.
		p.fade = (float) random.nextInt(50) / 1000.0f + 0.001f;
		p.red = palette[random.nextInt(12)][0];
		p.green = palette[random.nextInt(12)][1];
		p.blue = palette[random.nextInt(12)][2];
		// nextInt(100) % 50 gives 0..49, so x spreads over -1.25..1.2; y and z spread over
		// -2.5..2.4.
		p.x = ((random.nextInt(100) % 50) - 25.0f) * 0.05f;
		p.y = ((random.nextInt(100) % 50) - 25.0f) * 0.1f;
		p.z = ((random.nextInt(100) % 50) - 25.0f) * 0.1f;
		try {
			if (currentDeck == -2) {
				if (Common.instance.deckOnRight) p.x += 15.0f; 
				  			else 				   p.x += -14.5f;	
				p.y += 10.65f; 
			} else {
				// Card coordinates are scaled by 6.5 into star space; a card at stage 9 gets an
				// extra upward and outward nudge.
				p.x += (Deck.instance.getCard(currentDeck).getX()) * 6.5f;
				p.y += (Deck.instance.getCard(currentDeck).getY()) * 6.5f + 1.0f;
				if (Deck.instance.getCard(currentDeck).getStage() == 9) {
					p.y += 0.8f;
					p.x += 0.8f * Deck.instance.getCard(currentDeck).getX();
				}
			}
		} catch(Exception | Error e) {
			Logger.error( "Stars", "initParticle() Deck not initialised?", e);
		}
		p.xSpeed = ((random.nextInt(100) % 50) - 25.0f) * 1.0f;
		p.ySpeed = ((random.nextInt(100) % 50) - 25.0f) * 1.0f;
		p.zSpeed = ((random.nextInt(100) % 50) - 25.0f) * 1.0f;
		p.xGravity = 0.0f;
		// Subtracted from ySpeed each frame, so stars arc downward.
		p.yGravity = -2.0f;
		p.zGravity = 0.0f;
		p.life = 1.0f;	
	}
	
	/** Creates the stars with random colours; none is shown until a deck is set. */
	private void initParticles() {
		for (int i=0; i<particles.length; i++) {
			particles[i] = new Star(this);
			particles[i].active = true;
			particles[i].red = palette[random.nextInt(12)][0];
			particles[i].green = palette[random.nextInt(12)][1];
			particles[i].blue = palette[random.nextInt(12)][2];
			particles[i].life = -1.0f;			
		}
	}

	private void drawParticles(GL10 gl)	{
		for (int i=0; i<particles.length; i++) {
			// A life of -1, set whenever the target is -1, keeps a star hidden.
			if (!particles[i].active || particles[i].life <= 0.0f) continue;
			float halfSize = 0.5f * 1.0f;			
			// Order (+,+), (+,-), (-,+), (-,-) makes a 1x1 square as a triangle strip, matching
			// the UV order in texCoordData.
			float[] vertices = {
					particles[i].x + halfSize,
					particles[i].y + halfSize,
					particles[i].z + depth,
					particles[i].x + halfSize,
					particles[i].y - halfSize,
					particles[i].z + depth,
					particles[i].x - halfSize,
					particles[i].y + halfSize,
					particles[i].z + depth,
					particles[i].x - halfSize,
					particles[i].y - halfSize,
					particles[i].z + depth
			};
			// Alpha follows the remaining life, so stars fade as they age.
			gl.glColor4f(particles[i].red, particles[i].green, particles[i].blue, particles[i].life);
			starVertices = toFloatBuffer(vertices);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, starVertices);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
			particles[i].x += particles[i].xSpeed / (travelSpeed * 10);
			particles[i].y += particles[i].ySpeed / (travelSpeed * 10);
			particles[i].z += particles[i].zSpeed / (travelSpeed * 10);
			particles[i].xSpeed += particles[i].xGravity;
			particles[i].ySpeed += particles[i].yGravity;
			particles[i].zSpeed += particles[i].zGravity;
			particles[i].life -= particles[i].fade;
			// Re-spawning with target -1 sets life to -1 instead, which hides the star.
			if (particles[i].life < 0.0f)
				initParticle(particles[i]); 
		}
	}
	
	public void render(GL10 gl) {
		if (Front.backgrounded) return;
		// Any of these game states hides the stars by forcing the target to -1.
		if (Deck.instance.gameWon 
				|| Deck.instance.dealState != 0
				|| Deck.instance.busyCount != 0
				|| Deck.instance.pendingAction != 0) 
			setDeck(-1); 
		if (currentDeck == -1) return;
		try {
			if (needsTextureLoad) {
				loadTexture(gl);
				needsTextureLoad = false;
			}
			gl.glEnable(GL10.GL_BLEND);
			gl.glEnable(GL10.GL_TEXTURE_2D);	
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
			// Depth testing is off so the stars draw over the scene; it is turned back on after
			// drawing.
			gl.glDisable(GL10.GL_DEPTH_TEST);			
			gl.glLoadIdentity();
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);	
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			starTexCoords = toFloatBuffer(texCoordData);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, starTexCoords);
			gl.glTranslatef(0, 0, -5.0f);			
			drawParticles(gl);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);	
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);	
			gl.glEnable(GL10.GL_DEPTH_TEST);
		} catch (Exception | Error e) {
			Logger.error("Stars", "renderStars()", e);
		}
	}
	
	public void loadTexture(GL10 gl) {
		InputStream is = Common.instance.getResources().openRawResource(R.raw.star);
		Bitmap texture;
		try {
			texture = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (Exception | Error e) {
				Logger.error("Stars", "loadTexture()", e);
			}
		}
		gl.glGenTextures(1, textureIds, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
		// The bitmap is recycled once texImage2D has uploaded its pixels.
		texture.recycle();
	}	
}
