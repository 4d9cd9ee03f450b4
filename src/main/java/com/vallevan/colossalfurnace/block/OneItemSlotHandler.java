/*
 * Holds a single slot that takes one item from a given tag and reports each content change to a
 * callback supplied by the owner.
 */
package com.vallevan.colossalfurnace.block;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A single slot holding one item, accepting only items in the given tag. */
public class OneItemSlotHandler extends ItemStackHandler {
    private final TagKey<Item> accepts;
    private final Runnable onChange;

    public OneItemSlotHandler(final TagKey<Item> accepts, final Runnable onChange) {
        super(1);
        this.accepts = accepts;
        this.onChange = onChange;
    }

    @Override
    public boolean isItemValid(final int slot, final ItemStack stack) {
        // Only the tag decides validity. The slot index is ignored because there is exactly one
        // slot.
        return stack.is(this.accepts);
    }

    @Override
    public int getSlotLimit(final int slot) {
        // Inserting a stack of 16 into the empty slot stores 1 and returns 15 as the remainder.
        return 1;
    }

    @Override
    protected void onContentsChanged(final int slot) {
        // The handler calls this after each change, so the owner's callback runs on every insert,
        // extract or set.
        this.onChange.run();
    }
}
