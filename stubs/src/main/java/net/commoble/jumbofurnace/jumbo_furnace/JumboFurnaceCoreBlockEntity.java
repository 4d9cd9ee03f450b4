// Stand-in for Jumbo Furnace's core block entity: its inventories, in-flight recipes, backstock, fuel state and save format; its own tick is not rebuilt.
package net.commoble.jumbofurnace.jumbo_furnace;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.commoble.jumbofurnace.JumboFurnaceUtils;
import net.commoble.jumbofurnace.recipes.InFlightRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.slf4j.Logger;

public class JumboFurnaceCoreBlockEntity extends BlockEntity {
    public static final String INPUT = "input";
    public static final String FUEL = "fuel";
    public static final String OUTPUT = "output";
    public static final String MULTIPROCESS_UPGRADES = "multiprocess_upgrades";
    public static final String RECIPES = "recipes";
    public static final String BACKSTOCK = "backstock";
    public static final String BURN_TIME = "burn_time";
    public static final String BURN_VALUE = "burn_value";
    /** The Jumbo Furnace's own 3x3 inventories. */
    public static final int SLOTS = 9;

    public static final Codec<List<InFlightRecipe>> INFLIGHT_RECIPES_CODEC = InFlightRecipe.CODEC.listOf();
    public static final Codec<List<ItemStack>> BACKSTOCK_CODEC = ItemStack.CODEC.listOf();

    private static final Logger LOGGER = LogUtils.getLogger();

    public final InputItemHandler input = new InputItemHandler(this);
    public final FuelItemHandler fuel = new FuelItemHandler(this);
    public final OutputItemHandler output = new OutputItemHandler(this);
    public final ItemStackHandler multiprocessUpgradeHandler = new MultiprocessUpgradeHandler(this);
    public List<InFlightRecipe> inFlightRecipes = new ArrayList<>();
    /** Results that found no room in the output; they move into the output as it is emptied. */
    public List<ItemStack> backstock = new ArrayList<>();
    public int burnTimeRemaining = 0;
    public int lastItemBurnedValue = 0;
    /**
     * Raised by the mark methods and by loading, but nothing in this class reads or clears it or
     * outputSimulatorCache.
     */
    public boolean shouldCheckRecipes = false;
    /** The output with every in-flight result already inserted; null when it must be rebuilt. */
    @Nullable
    public IItemHandler outputSimulatorCache = null;

    public JumboFurnaceCoreBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isBurning() {
        return this.burnTimeRemaining > 0;
    }

    public void markInputInventoryChanged() {
        this.shouldCheckRecipes = true;
        this.setChanged();
    }

    public void markFuelInventoryChanged() {
        this.shouldCheckRecipes = true;
        this.setChanged();
    }

    public void markOutputInventoryChanged() {
        this.outputSimulatorCache = null;
        this.shouldCheckRecipes = true;
        this.setChanged();
    }

    /** Refills an output slot that was just taken from with backstocked items that fit it. */
    protected void moveBackstockToOutput(int slot) {
        if (this.backstock.isEmpty())
            return;
        boolean wasForcing = this.output.forcingInserts;
        this.output.forcingInserts = true;
        for (int i = 0; i < this.backstock.size();) {
            ItemStack left = this.output.insertItem(slot, this.backstock.get(i), false);
            if (left.isEmpty()) {
                this.backstock.remove(i);
            } else {
                this.backstock.set(i, left);
                i++;
            }
        }
        this.output.forcingInserts = wasForcing;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.input.deserializeNBT(registries, tag.getCompound(INPUT));
        this.fuel.deserializeNBT(registries, tag.getCompound(FUEL));
        this.output.deserializeNBT(registries, tag.getCompound(OUTPUT));
        this.multiprocessUpgradeHandler.deserializeNBT(registries, tag.getCompound(MULTIPROCESS_UPGRADES));
        RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
        this.inFlightRecipes = tag.contains(RECIPES)
                ? new ArrayList<>(INFLIGHT_RECIPES_CODEC.parse(ops, tag.get(RECIPES)).resultOrPartial(LOGGER::error).orElse(List.of()))
                : new ArrayList<>();
        this.backstock = tag.contains(BACKSTOCK)
                ? new ArrayList<>(BACKSTOCK_CODEC.parse(ops, tag.get(BACKSTOCK)).resultOrPartial(LOGGER::error).orElse(List.of()))
                : new ArrayList<>();
        this.burnTimeRemaining = tag.getInt(BURN_TIME);
        this.lastItemBurnedValue = tag.getInt(BURN_VALUE);
        this.outputSimulatorCache = null;
        this.shouldCheckRecipes = true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put(INPUT, this.input.serializeNBT(registries));
        tag.put(FUEL, this.fuel.serializeNBT(registries));
        tag.put(OUTPUT, this.output.serializeNBT(registries));
        tag.put(MULTIPROCESS_UPGRADES, this.multiprocessUpgradeHandler.serializeNBT(registries));
        RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
        INFLIGHT_RECIPES_CODEC.encodeStart(ops, this.inFlightRecipes).resultOrPartial(LOGGER::error).ifPresent(t -> tag.put(RECIPES, t));
        List<ItemStack> stocked = this.backstock.stream().filter(stack -> !stack.isEmpty()).toList();
        BACKSTOCK_CODEC.encodeStart(ops, stocked).resultOrPartial(LOGGER::error).ifPresent(t -> tag.put(BACKSTOCK, t));
        tag.putInt(BURN_TIME, this.burnTimeRemaining);
        tag.putInt(BURN_VALUE, this.lastItemBurnedValue);
    }

    public static class InputItemHandler extends ItemStackHandler {
        private final JumboFurnaceCoreBlockEntity core;

        public InputItemHandler(JumboFurnaceCoreBlockEntity core) {
            super(SLOTS);
            this.core = core;
        }

        @Override
        protected void onContentsChanged(int slot) {
            this.core.markInputInventoryChanged();
        }
    }

    /** Takes only items that burn. */
    public static class FuelItemHandler extends ItemStackHandler {
        private final JumboFurnaceCoreBlockEntity core;

        public FuelItemHandler(JumboFurnaceCoreBlockEntity core) {
            super(SLOTS);
            this.core = core;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return JumboFurnaceUtils.getJumboSmeltingBurnTime(stack) > 0;
        }

        @Override
        protected void onContentsChanged(int slot) {
            this.core.markFuelInventoryChanged();
        }
    }

    /** Refuses outside inserts unless forced; taking from a slot refills it from the backstock. */
    public static class OutputItemHandler extends UninsertableItemStackHandler {
        private final JumboFurnaceCoreBlockEntity core;

        public OutputItemHandler(JumboFurnaceCoreBlockEntity core) {
            super(SLOTS);
            this.core = core;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack extracted = super.extractItem(slot, amount, simulate);
            if (!simulate && !extracted.isEmpty())
                this.core.moveBackstockToOutput(slot);
            return extracted;
        }

        @Override
        protected void onContentsChanged(int slot) {
            this.core.markOutputInventoryChanged();
        }
    }

    public static class MultiprocessUpgradeHandler extends ItemStackHandler {
        private final JumboFurnaceCoreBlockEntity core;

        public MultiprocessUpgradeHandler(JumboFurnaceCoreBlockEntity core) {
            super(1);
            this.core = core;
        }

        @Override
        protected void onContentsChanged(int slot) {
            this.core.setChanged();
        }
    }
}
