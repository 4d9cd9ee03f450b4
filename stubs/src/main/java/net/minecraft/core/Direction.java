// Stand-in for Minecraft's Direction.
package net.minecraft.core;

/**
 * Six unit steps, each with its axis and name; getOpposite, getClockWise and fromYRot map between
 * them by fixed tables, and getAxisDirection comes from the sign of the step.
 */
public enum Direction {
	DOWN(0, -1, 0, Axis.Y, "down"),
	UP(0, 1, 0, Axis.Y, "up"),
	NORTH(0, 0, -1, Axis.Z, "north"),
	SOUTH(0, 0, 1, Axis.Z, "south"),
	WEST(-1, 0, 0, Axis.X, "west"),
	EAST(1, 0, 0, Axis.X, "east");

	private final int stepX;
	private final int stepY;
	private final int stepZ;
	private final Axis axis;
	private final String name;

	Direction(int stepX, int stepY, int stepZ, Axis axis, String name) {
		this.stepX = stepX;
		this.stepY = stepY;
		this.stepZ = stepZ;
		this.axis = axis;
		this.name = name;
	}

	public int getStepX() {
		return stepX;
	}

	public int getStepY() {
		return stepY;
	}

	public int getStepZ() {
		return stepZ;
	}

	public Axis getAxis() {
		return axis;
	}

	public String getName() {
		return name;
	}

	public AxisDirection getAxisDirection() {
		return stepX + stepY + stepZ > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
	}

	public Direction getOpposite() {
		return switch (this) {
			case DOWN -> UP;
			case UP -> DOWN;
			case NORTH -> SOUTH;
			case SOUTH -> NORTH;
			case WEST -> EAST;
			case EAST -> WEST;
		};
	}

	public Direction getClockWise() {
		return switch (this) {
			case NORTH -> EAST;
			case EAST -> SOUTH;
			case SOUTH -> WEST;
			case WEST -> NORTH;
			default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
		};
	}

	/** The horizontal direction a yaw of {@code yRot} degrees looks toward (0 is south). */
	public static Direction fromYRot(double yRot) {
		int index = Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4);
		return new Direction[]{SOUTH, WEST, NORTH, EAST}[index];
	}

	public enum Axis {
		X, Y, Z;

		public boolean isVertical() {
			return this == Y;
		}
	}

	public enum AxisDirection {
		POSITIVE(1), NEGATIVE(-1);

		private final int step;

		AxisDirection(int step) {
			this.step = step;
		}
	}

	public enum Plane {
		HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

		private final Direction[] faces;

		Plane(Direction... faces) {
			this.faces = faces;
		}

		public java.util.stream.Stream<Direction> stream() {
			return java.util.Arrays.stream(faces);
		}
	}
}
