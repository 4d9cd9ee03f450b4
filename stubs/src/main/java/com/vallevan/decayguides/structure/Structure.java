// Stand-in for the guide library's Structure: a multiblock shown in a guide, each block with the step it appears on.
package com.vallevan.decayguides.structure;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Structure(ResourceLocation id, Vec3i size, Map<BlockPos, Entry> blocks) {
    public record Entry(BlockState state, int step) {
    }

    public static Structure of(ResourceLocation id, Vec3i size, Map<BlockPos, Entry> blocks) {
        return new Structure(id, size, Collections.unmodifiableMap(new LinkedHashMap<>(blocks)));
    }

    /** The number of steps: the highest step of any block. */
    public int stepCount() {
        int max = 0;
        for (Entry entry : this.blocks.values()) {
            max = Math.max(max, entry.step());
        }
        return max;
    }

    public Map<Block, Integer> blockCounts() {
        Map<Block, Integer> counts = new LinkedHashMap<>();
        for (Entry entry : this.blocks.values()) {
            counts.merge(entry.state().getBlock(), 1, Integer::sum);
        }
        return counts;
    }
}
