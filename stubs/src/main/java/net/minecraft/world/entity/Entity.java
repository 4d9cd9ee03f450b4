// Stand-in for Minecraft's Entity: a position and facing in a level.
package net.minecraft.world.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
	private final EntityType<?> type;
	protected Level level;
	private double x;
	private double y;
	private double z;
	private float yRot;
	/**
	 * Nothing in this stub ever sets yRot or removed, so getDirection always works from 0 degrees
	 * and isRemoved always returns false.
	 */
	private boolean removed;

	protected Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
	}

	public EntityType<?> getType() {
		return type;
	}

	public Level level() {
		return level;
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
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

	public Vec3 position() {
		return new Vec3(x, y, z);
	}

	/** The horizontal direction the entity faces. */
	public Direction getDirection() {
		return Direction.fromYRot(yRot);
	}

	public double distanceToSqr(double x, double y, double z) {
		double dx = this.x - x, dy = this.y - y, dz = this.z - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distanceToSqr(Vec3 v) {
		return distanceToSqr(v.x(), v.y(), v.z());
	}

	public void tick() {
	}

	public boolean isRemoved() {
		return removed;
	}
}
