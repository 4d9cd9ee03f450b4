// Stand-in for Jumbo Furnace's UninsertableItemStackHandler: the output inventory, refusing normal inserts, holding the smelting XP owed to players.
package net.commoble.jumbofurnace.jumbo_furnace;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

public class UninsertableItemStackHandler extends ItemStackHandler {
    public static final String XP = "xp";

    /** While true, insertItem inserts like a plain handler; the furnace sets it around its own inserts. */
    public boolean forcingInserts = false;
    public float storedExperience = 0.0F;

    public UninsertableItemStackHandler(int size) {
        super(size);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return this.forcingInserts ? super.insertItem(slot, stack, simulate) : stack;
    }

    /** Inserts a result into the slots in order, ignoring the refusal; returns what did not fit. */
    public ItemStack insertCraftResult(ItemStack stack, boolean simulate) {
        for (int slot = 0; slot < this.getSlots() && !stack.isEmpty(); slot++)
            stack = super.insertItem(slot, stack, simulate);
        return stack;
    }

    public void addExperience(float experience) {
        this.storedExperience += experience;
    }

    public float getAndConsumeExperience() {
        float experience = this.storedExperience;
        this.storedExperience = 0.0F;
        return experience;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag nbt = super.serializeNBT(provider);
        nbt.putFloat(XP, this.storedExperience);
        return nbt;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        super.deserializeNBT(provider, nbt);
        this.storedExperience = nbt.getFloat(XP);
    }
}
