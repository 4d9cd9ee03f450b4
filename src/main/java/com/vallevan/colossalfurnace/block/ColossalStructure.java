package com.vallevan.colossalfurnace.block;

import com.vallevan.colossalfurnace.ModContent;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Cube math for the Colossal Furnace. Every position inside the formed cube is a block state of
 * the formed furnace block, carrying its local (x,y,z) and the cube's facing.
 */
public final class ColossalStructure {
	private ColossalStructure() {}

	/** Edge length of the cube. */
	public static final int SIZE = 6;
	public static final int MAX = SIZE - 1; // the highest local coordinate in the cube
	/**
	 * With an even edge of 6 there is no single middle index; local 2 is used on every axis.
	 */
	public static final int CORE_OFFSET = 2;

	/** The formed cube is exactly SIZE^3 blocks. */
	public static final int BLOCK_COUNT = SIZE * SIZE * SIZE;

	/** World position of the cube's minimum corner for any of its blocks. */
	public static BlockPos minCorner(BlockState formedState, BlockPos pos) {
		// Example: local (3,1,5) at world (10,64,20) gives min corner (7,63,15).
		return pos.offset(-formedState.getValue(ColossalFurnaceBlock.X),
				-formedState.getValue(ColossalFurnaceBlock.Y),
				-formedState.getValue(ColossalFurnaceBlock.Z));
	}

	/** World position of the core (the cube's center block, x/y/z == 2). */
	public static BlockPos corePos(BlockState formedState, BlockPos pos) {
		// Example: min corner (7,63,15) gives core (9,65,17).
		return minCorner(formedState, pos).offset(CORE_OFFSET, CORE_OFFSET, CORE_OFFSET);
	}

	/** World position of the cube's minimum corner for a cube whose core is at corePos. */
	public static BlockPos minCornerFromCore(BlockPos corePos) {
		return corePos.offset(-CORE_OFFSET, -CORE_OFFSET, -CORE_OFFSET);
	}

	/** The one block of the cube carrying the block entity and running the simulation. */
	public static boolean isCore(BlockState state) {
		return state.getValue(ColossalFurnaceBlock.X) == CORE_OFFSET
				&& state.getValue(ColossalFurnaceBlock.Y) == CORE_OFFSET
				&& state.getValue(ColossalFurnaceBlock.Z) == CORE_OFFSET;
	}

	/** True if a world position lies inside the formed cube whose minimum corner is min. */
	public static boolean contains(BlockPos min, BlockPos pos) {
		int lx = pos.getX() - min.getX();
		int ly = pos.getY() - min.getY();
		int lz = pos.getZ() - min.getZ();
		// Bounds are inclusive: local 0 through MAX on each axis.
		return lx >= 0 && lx <= MAX && ly >= 0 && ly <= MAX && lz >= 0 && lz <= MAX;
	}

	/** Every world position of the formed cube whose minimum corner is min, x then y then z. */
	public static List<BlockPos> positions(BlockPos min) {
		List<BlockPos> list = new ArrayList<>(BLOCK_COUNT);
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				for (int z = 0; z < SIZE; z++) {
					list.add(min.offset(x, y, z));
				}
			}
		}
		return list;
	}

	/** True on the cube's front face. */
	public static boolean isOnFrontFace(BlockState state) {
		Direction facing = state.getValue(ColossalFurnaceBlock.FACING);
		return switch (facing) {
			case NORTH -> state.getValue(ColossalFurnaceBlock.Z) == 0;
			case SOUTH -> state.getValue(ColossalFurnaceBlock.Z) == MAX;
			case WEST -> state.getValue(ColossalFurnaceBlock.X) == 0;
			case EAST -> state.getValue(ColossalFurnaceBlock.X) == MAX;
			default -> false;
		};
	}

	/**
	 * Structural integrity: every one of the 216 positions (minCorner + (x,y,z)) is currently a
	 * loose template block.
	 */
	public static boolean isCompleteCube(BlockGetter level, BlockPos min) {
		// Fail-fast on the 8 corners before the other 208 so an incomplete cube is rejected quickly.
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int i = 0; i < 8; i++) {
			// Bits 0, 1 and 2 of i pick 0 or MAX for x, y and z; i=5 gives (MAX,0,MAX).
			cursor.setWithOffset(min, (i & 1) * MAX, ((i >> 1) & 1) * MAX, ((i >> 2) & 1) * MAX);
			if (!isLooseBlock(level.getBlockState(cursor))) {
				return false;
			}
		}
		// The full scan re-reads the corners; the cursor is reused to avoid allocating 216
		// positions.
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				for (int z = 0; z < SIZE; z++) {
					if (!isLooseBlock(level.getBlockState(cursor.setWithOffset(min, x, y, z)))) {
						return false;
					}
				}
			}
		}
		return true;
	}

	private static boolean isLooseBlock(BlockState state) {
		return state.is(ModContent.FURNACE_BLOCK_BLOCK.get());
	}

	/**
	 * The min corner of a complete cube containing {@code placedPos}, or null. Tries every (dx, dy,
	 * dz) offset within the cube's size, starting at the placed position itself.
	 */
	@Nullable
	public static BlockPos findCompleteCube(BlockGetter level, BlockPos placedPos) {
		// Worst case 216 candidate corners, each reading up to 224 states. The first complete cube
		// in dx, dy, dz order wins when more than one contains the placed block.
		for (int dx = 0; dx < SIZE; dx++) {
			for (int dy = 0; dy < SIZE; dy++) {
				for (int dz = 0; dz < SIZE; dz++) {
					BlockPos min = placedPos.offset(-dx, -dy, -dz);
					if (isCompleteCube(level, min)) {
						return min;
					}
				}
			}
		}
		return null;
	}

	/** Front = horizontal opposite of the placer's facing, or north without a placer. */
	public static Direction frontFor(@Nullable Entity placer) {
		// getDirection is the placer's horizontal facing, so the front faces back toward the
		// placer.
		return placer == null ? Direction.NORTH : placer.getDirection().getOpposite();
	}

	/** Forms the cube if the block just placed completed a 6x6x6. Returns whether it formed. */
	public static boolean tryForm(Level level, BlockPos placedPos, BlockState placedAgainst, @Nullable Entity placer) {
		BlockPos min = findCompleteCube(level, placedPos);
		if (min == null) {
			return false;
		}
		return form(level, min, frontFor(placer), placedAgainst, placer);
	}

	/**
	 * Turns all 216 positions of a complete cube into the formed furnace block. A multi-place event
	 * is posted first; cancelling it stops the whole formation.
	 */
	public static boolean form(Level level, BlockPos min, Direction front, BlockState placedAgainst, @Nullable Entity placer) {
		// Snapshots are taken before any block changes so listeners see the pre-form states.
		List<BlockPos> positions = positions(min);
		List<BlockSnapshot> snapshots = new ArrayList<>(positions.size());
		for (BlockPos pos : positions) {
			snapshots.add(BlockSnapshot.create(level.dimension(), level, pos));
		}
		BlockEvent.EntityMultiPlaceEvent veto = new BlockEvent.EntityMultiPlaceEvent(snapshots, placedAgainst, placer);
		NeoForge.EVENT_BUS.post(veto);
		// A cancelled event leaves all 216 loose blocks untouched.
		if (veto.isCanceled()) {
			return false;
		}
		ColossalFurnaceBlock block = ModContent.COLOSSAL_FURNACE_BLOCK.get();
		for (BlockPos pos : positions) {
			// LIT keeps its default of false.
			BlockState state = block.defaultBlockState()
					.setValue(ColossalFurnaceBlock.X, pos.getX() - min.getX())
					.setValue(ColossalFurnaceBlock.Y, pos.getY() - min.getY())
					.setValue(ColossalFurnaceBlock.Z, pos.getZ() - min.getZ())
					.setValue(ColossalFurnaceBlock.FACING, front);
			// not a move: the block entity is created fresh at the core on setBlock
			level.setBlock(pos, state, 3);
		}
		return true;
	}
}
