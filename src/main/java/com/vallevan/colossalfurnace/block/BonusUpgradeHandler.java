package com.vallevan.colossalfurnace.block;

import com.vallevan.colossalfurnace.tier.Tier;

import java.util.function.BooleanSupplier;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * One slot per bonus tier. A slot accepts only its own upgrade kind, one item each.
 */
public class BonusUpgradeHandler extends ItemStackHandler {
    private final BooleanSupplier open;
    private final Runnable onChange;

    public BonusUpgradeHandler(final BooleanSupplier open, final Runnable onChange) {
        // One slot per bonus tier: slot i pairs with Tier.BONUS_TIERS.get(i).
        super(Tier.BONUS_TIERS.size());
        this.open = open;
        this.onChange = onChange;
    }

    /**
     * Whether {@code stack} is exactly the upgrade kind of bonus slot {@code slot}.
     */
    public static boolean fits(final int slot, final ItemStack stack) {
        // The range check comes before get(), so an out-of-range slot yields false instead of
        // throwing.
        return slot >= 0 && slot < Tier.BONUS_TIERS.size() && Tier.forUpgrade(stack) == Tier.BONUS_TIERS.get(slot);
    }

    public boolean isOpen() {
        return this.open.getAsBoolean();
    }

    /** Whether any bonus slot holds an upgrade. */
    public boolean anyFilled() {
        for (var i = 0; i < this.getSlots(); i++) {
            if (!this.getStackInSlot(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checked per insert, so closing only refuses new items; contents already in a slot stay.
     */
    @Override
    public boolean isItemValid(final int slot, final ItemStack stack) {
        // Only while open.
        return fits(slot, stack) && this.isOpen();
    }

    @Override
    public int getSlotLimit(final int slot) {
        // One item per slot, whatever the stack's own maximum.
        return 1;
    }

    @Override
    protected void onContentsChanged(final int slot) {
        this.onChange.run();
    }
}
