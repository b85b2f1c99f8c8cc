/*
 * Mutable data holder for one particle. The constructor sets nothing, so a new star starts
 * inactive with every value at zero until assigned.
 */
package com.aldebex.sol3d.effects;

/**
 * One star of a StarField: its colour, position, speed, gravity and remaining life.
 */
class Star {
	boolean active;
	float life, fade;
	float red, green, blue;
	float x, y, z;
	float xSpeed, ySpeed, zSpeed;
	float xGravity, yGravity, zGravity;

	Star(StarField field) {
	}
}
