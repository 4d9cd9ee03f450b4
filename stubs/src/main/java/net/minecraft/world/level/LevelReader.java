// Stand-in for Minecraft's LevelReader.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
	default boolean isLoaded(BlockPos pos) {
		// Always true here; the game checks that the position's chunk is loaded.
		return true;
	}
}
