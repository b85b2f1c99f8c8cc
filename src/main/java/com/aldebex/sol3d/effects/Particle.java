package com.aldebex.sol3d.effects;

import com.aldebex.sol3d.Common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Particle {

	// Area for particle creation & simulation.
	public static float AREA_WIDTH = 0.5f;
	public static float AREA_HEIGHT = 0.8f;	
	
	// Particle centre position.
	public float x, y, z;
	
	// Particle rotation (degrees).
	public float rotation;
	
	// Velocity (per second) and rotation step per update.
	public float velocityX, velocityY, velocityZ, rotationSpeed;
	
	// Remaining life time (seconds).
	public float life;
	
	// Texture U,V coords.
	public FloatBuffer texCoords;
	
	/**
	 * Only the first Particle created while showExplodeMessage is set clears it and marks the
	 * settings dirty.
	 */
	public Particle() {
		if (Common.instance.showExplodeMessage) { 
			Common.instance.showExplodeMessage = false; 
			Common.instance.settingsDirty = true; 
		}
		x = 0.0f;  
		y = 0.0f;  
		z = 0.0f;
		rotation = 0.0f;
		velocityX = 0.0f;  
		velocityY = 0.0f;  
		velocityZ = 0.0f; 
		rotationSpeed = 0.0f;
	}
	
	protected void buildTexCoords() {
		float[] coords = new float[8];
		float scale = 0.5f * 0.8f;
		// determine x & y coords based on position of particle s.t. each
		// quadrant of explosion visually shows a different part of image
		float texX, texY;
		// Maps x from the creation area onto 0..1: x = 0 gives 0.5, x = 0.2 gives 0.9.
		texX = (x + AREA_WIDTH / 2.0f) / AREA_WIDTH;
		if (texX < 0f) texX = 0;
		// Keeps the 0.4-wide window inside 0..1; 0.9 would reach 1.3, so it becomes 0.6.
		if (texX + scale > 1.0f) texX = 0.6f;
		// Flipped because y grows upward while V grows down the image.
		texY = 1.0f - (y + AREA_HEIGHT / 2.0f) / AREA_HEIGHT;
		if (texY < 0f) texY = 0;
		if (texY + scale > 1.0f) texY = 0.6f;
		// Same corner order as the quad vertices in Explosion, so bottom-left takes the larger V.
		coords[0] = texX;
		coords[1] = coords[3] = texY + scale;
		coords[6] = coords[2] = texX + scale;
		coords[4] = texX;
		coords[5] = coords[7] = texY;
		// Any other face leaves the coordinates unscaled.
		switch (Common.instance.getCurrentFace()) {
			case 0:
			case 3:
				coords[0] *= 0.7109375f;
				coords[2] *= 0.7109375f;
				coords[4] *= 0.7109375f;
				coords[6] *= 0.7109375f;
				break;
			case 1:
				coords[0] *= 0.5937500f;
				coords[1] *= 0.8359375f;
				coords[2] *= 0.5937500f;
				coords[3] *= 0.8359375f;
				coords[4] *= 0.5937500f;
				coords[5] *= 0.8359375f;
				coords[6] *= 0.5937500f;
				coords[7] *= 0.8359375f;
				break;
			case 2:
				coords[0] *= 0.5390625f;
				coords[1] = remapCoord(coords[1]);
				coords[2] *= 0.5390625f;
				coords[3] = remapCoord(coords[3]);
				coords[4] *= 0.5390625f;
				coords[5] = remapCoord(coords[5]);
				coords[6] *= 0.5390625f;
				coords[7] = remapCoord(coords[7]);
		}
		ByteBuffer buffer = ByteBuffer.allocateDirect(4 * coords.length);
		buffer.order(ByteOrder.nativeOrder());
		texCoords = buffer.asFloatBuffer();
		texCoords.put(coords);
		texCoords.position(0);
	}

	// Maps a coordinate from 0..1 onto 0.265625..1.0
	private float remapCoord(float inCoord) {
		// For example, 0.5 becomes 0.6328125.
		return inCoord * 0.734375f + 0.265625f;
	}	
}
