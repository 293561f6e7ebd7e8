// Stand-in for Minecraft's Entity (Minecraft is not rebuilt here): the members the mod calls and the plain state the host moves.
package net.minecraft.world.entity;

import java.util.Random;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
	private final Level level;
	private final int id;
	private final Random random;
	public double x, y, z;
	public Vec3 motion = new Vec3(0, 0, 0);
	/** Pitch (positive looks down) and yaw, in degrees. */
	public float xRot, yRot;
	public boolean onGround = true, shiftKeyDown, inWater, inLava;

	public Entity(Level level, int id) {
		this.level = level;
		this.id = id;
		// Seeded with the entity id, so every run repeats the same draws; Minecraft's entity
		// random is created unseeded.
		this.random = new Random(id);
	}

	public int getId() {
		return id;
	}

	public Level level() {
		return level;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public Vec3 getDeltaMovement() {
		return motion;
	}

	public void setDeltaMovement(double x, double y, double z) {
		motion = new Vec3(x, y, z);
	}

	public boolean onGround() {
		return onGround;
	}

	public boolean isShiftKeyDown() {
		return shiftKeyDown;
	}

	public boolean isInWater() {
		return inWater;
	}

	public boolean isInLava() {
		return inLava;
	}

	/** Nothing in this host hurts an entity. */
	public boolean isAlive() {
		return true;
	}

	/** There are no vehicles in this host. */
	public boolean isPassenger() {
		return false;
	}

	public RandomSource getRandom() {
		return random::nextFloat;
	}

	/** The unit view vector of the pitch and yaw. */
	public Vec3 getLookAngle() {
		double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
		return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
	}

	/** Host: takes the state that movement packets carry between a client and the server. */
	public void copyState(Entity from) {
		x = from.x;
		y = from.y;
		z = from.z;
		motion = from.motion;
		xRot = from.xRot;
		yRot = from.yRot;
		onGround = from.onGround;
		shiftKeyDown = from.shiftKeyDown;
		inWater = from.inWater;
		inLava = from.inLava;
	}
}
