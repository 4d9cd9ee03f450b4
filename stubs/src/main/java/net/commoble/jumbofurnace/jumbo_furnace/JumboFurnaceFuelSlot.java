// Stand-in for Jumbo Furnace's fuel slot: takes only items that burn in a jumbo furnace.
package net.commoble.jumbofurnace.jumbo_furnace;

import net.commoble.jumbofurnace.JumboFurnaceUtils;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class JumboFurnaceFuelSlot extends SlotItemHandler {
    public JumboFurnaceFuelSlot(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(itemHandler, index, xPosition, yPosition);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return JumboFurnaceUtils.getJumboSmeltingBurnTime(stack) > 0;
    }
}
