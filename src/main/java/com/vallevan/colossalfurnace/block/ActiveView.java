/*
 * Wraps a modifiable item handler so that callers see only its leading slots, with the count taken
 * from a supplier on each call. Every slot access is checked against that count. Slots past it
 * read as empty, refuse inserts and extracts, report a limit of zero and ignore writes. Slots
 * within it pass straight through to the wrapped handler.
 */
package com.vallevan.colossalfurnace.block;

import java.util.function.IntSupplier;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * A view over a handler that only exposes the first {@code active} slots.
 */
public class ActiveView implements IItemHandlerModifiable {
    private final IItemHandlerModifiable handler;
    /**
     * The supplier is read on each call, so the visible count follows its source without
     * rebuilding the view.
     */
    private final IntSupplier active;

    public ActiveView(final IItemHandlerModifiable handler, final IntSupplier active) {
        this.handler = handler;
        this.active = active;
    }

    @Override
    public int getSlots() {
        // The clamp keeps the count within the real handler: an active value of 9 over a 6-slot
        // handler gives 6.
        return Math.min(this.active.getAsInt(), this.handler.getSlots());
    }

    /**
     * With a count of 3, slots 0 to 2 are live and slot 3 or any negative index is hidden.
     */
    private boolean live(final int slot) {
        return slot >= 0 && slot < this.getSlots();
    }

    @Override
    public ItemStack getStackInSlot(final int slot) {
        return this.live(slot) ? this.handler.getStackInSlot(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate) {
        // Handing back the whole input stack signals that nothing was inserted.
        return this.live(slot) ? this.handler.insertItem(slot, stack, simulate) : stack;
    }

    @Override
    public ItemStack extractItem(final int slot, final int amount, final boolean simulate) {
        return this.live(slot) ? this.handler.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
    }

    @Override
    public int getSlotLimit(final int slot) {
        return this.live(slot) ? this.handler.getSlotLimit(slot) : 0;
    }

    @Override
    public boolean isItemValid(final int slot, final ItemStack stack) {
        return this.live(slot) && this.handler.isItemValid(slot, stack);
    }

    @Override
    public void setStackInSlot(final int slot, final ItemStack stack) {
        // Writes to hidden slots are dropped without error.
        if (this.live(slot)) {
            this.handler.setStackInSlot(slot, stack);
        }
    }
}
