/*
 * Adds a lock to a single upgrade slot, checked on each insert and extract. While the lock reports
 * true, inserts hand back the whole stack and extracts return nothing. Otherwise the parent's tag
 * check and one-item limit apply.
 */
package com.vallevan.colossalfurnace.block;

import com.vallevan.colossalfurnace.ModContent;

import java.util.function.BooleanSupplier;

import net.minecraft.world.item.ItemStack;

/**
 * A single upgrade slot that refuses both inserts and extracts while locked.
 */
public class LockableUpgradeHandler extends OneItemSlotHandler {
    /**
     * This is queried on every call, so the lock follows its source without this handler being
     * notified.
     */
    private final BooleanSupplier locked;

    public LockableUpgradeHandler(final BooleanSupplier locked, final Runnable onChange) {
        super(ModContent.UPGRADE_TAG, onChange);
        this.locked = locked;
    }

    public boolean isLocked() {
        return this.locked.getAsBoolean();
    }

    @Override
    public ItemStack extractItem(final int slot, final int amount, final boolean simulate) {
        return this.isLocked() ? ItemStack.EMPTY : super.extractItem(slot, amount, simulate);
    }

    @Override
    public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate) {
        return this.isLocked() ? stack : super.insertItem(slot, stack, simulate);
    }
}
