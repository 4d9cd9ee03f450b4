// Stand-in for Jumbo Furnace's JumboFurnaceBlock: only the members this mod calls; the Jumbo Furnace's own multiblock is not rebuilt.
package net.commoble.jumbofurnace.jumbo_furnace;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

public class JumboFurnaceBlock extends Block {
    public JumboFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The game's container comparator signal: fill fraction over all slots, 1 for any item, 15 when full. */
    public static int calcRedstoneFromItemHandler(IItemHandler handler) {
        int slots = handler.getSlots();
        if (slots <= 0)
            return 0;
        int filledSlots = 0;
        float fill = 0.0F;
        for (int slot = 0; slot < slots; slot++) {
            var stack = handler.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                fill += (float) stack.getCount() / (float) Math.min(handler.getSlotLimit(slot), stack.getMaxStackSize());
                filledSlots++;
            }
        }
        fill /= slots;
        return (int) Math.floor(fill * 14.0F) + (filledSlots > 0 ? 1 : 0);
    }

    /** Declared only: building the Jumbo Furnace's own 3x3x3 multiblock is not part of the stand-in. */
    public List<Pair<BlockPos, BlockState>> getStatesForFurnace(BlockPos core) {
        throw new UnsupportedOperationException("Jumbo Furnace's own furnace is not rebuilt in the stand-in");
    }
}
