// Stand-in for NeoForge's BlockSnapshot: the state at a position when the snapshot was taken.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
	private final ResourceKey<Level> dimension;
	private final LevelAccessor level;
	private final BlockPos pos;
	/**
	 * Only the state is captured, unlike NeoForge's snapshot, which also keeps flags and block
	 * entity data and can restore them.
	 */
	private final BlockState state;

	private BlockSnapshot(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos, BlockState state) {
		this.dimension = dimension;
		this.level = level;
		this.pos = pos.immutable();
		this.state = state;
	}

	public static BlockSnapshot create(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos) {
		return new BlockSnapshot(dimension, level, pos, level.getBlockState(pos));
	}

	public LevelAccessor getLevel() {
		return level;
	}

	public BlockPos getPos() {
		return pos;
	}

	public BlockState getState() {
		return state;
	}

	public BlockState getReplacedBlock() {
		return state;
	}

	public BlockState getCurrentBlock() {
		return level.getBlockState(pos);
	}
}
