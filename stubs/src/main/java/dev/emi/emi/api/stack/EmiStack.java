// Stand-in for EMI's EmiStack: a single item stack.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Concrete and item-only here, unlike EMI, whose EmiStack is abstract.
 */
public class EmiStack implements EmiIngredient {
    private final ItemStack stack;

    private EmiStack(ItemStack stack) {
        this.stack = stack;
    }

    public static EmiStack of(ItemLike item) {
        return new EmiStack(new ItemStack(item));
    }

    public ItemStack getItemStack() {
        return this.stack;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }
}
