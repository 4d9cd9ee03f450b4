package com.vallevan.colossalfurnace.block;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.tier.Growth;
import com.vallevan.colossalfurnace.tier.Tier;
import com.vallevan.colossalfurnace.tier.TierStats;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

import net.commoble.jumbofurnace.JumboFurnaceUtils;
import net.commoble.jumbofurnace.jumbo_furnace.JumboFurnaceCoreBlockEntity;
import net.commoble.jumbofurnace.jumbo_furnace.JumboFurnaceOutputSlot;
import net.commoble.jumbofurnace.recipes.InFlightRecipe;
import net.commoble.jumbofurnace.recipes.JumboFurnaceRecipe;
import net.commoble.jumbofurnace.recipes.RecipeSorter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.slf4j.Logger;

/**
 * Core of the colossal furnace: a Jumbo Furnace core with tier-dependent slots, speed and heat,
 * lava fuel, an XP tank and a growing heart.
 */
public class ColossalFurnaceCoreBlockEntity extends JumboFurnaceCoreBlockEntity {
    public static final int INPUT_SLOTS = 135;
    public static final int FUEL_SLOTS = 90;
    public static final int OUTPUT_SLOTS = 135;

    public static final String UPGRADE = "colossal_upgrade";
    public static final String HEART = "colossal_heart";
    public static final String BONUS = "colossal_bonus";
    public static final String GROWTH_CARRY = "colossal_growth_carry";
    public static final String PROGRESS_CARRY = "colossal_progress_carry";
    public static final String HEAT_CARRY = "colossal_heat_carry";
    public static final String INFLIGHT = "colossal_inflight";
    public static final String XP_TANK = "colossal_xp_tank";
    public static final String LAVA_CARRY = "colossal_lava_carry";

    /** How long the furnace stays lit after lava adds heat. */
    public static final int LAVA_LIT_TICKS = 20;
    /** For this many ticks after a lava offer, lava counts as available for starting recipes. */
    public static final int LAVA_OFFER_TICKS = 20;

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Codec<JumboFurnaceRecipe> RECIPE_CODEC =
            JumboFurnaceRecipe.CODEC.codec();
    private static final Codec<List<ItemStack>> STACKS_CODEC =
            ItemStack.CODEC.listOf();

    /**
     * The upgrade is given a check for any filled bonus slot, and the bonus handler a check for a
     * TIER_5 upgrade. Both are read lazily, so the forward reference to bonus is fine.
     */
    public final LockableUpgradeHandler upgrade = new LockableUpgradeHandler(() -> this.bonus.anyFilled(), this::onUpgradeChanged);
    public final BonusUpgradeHandler bonus = new BonusUpgradeHandler(
            () -> Tier.forUpgrade(upgrade.getStackInSlot(0)) == Tier.TIER_5, this::onUpgradeChanged);
    public final ItemStackHandler heart = new OneItemSlotHandler(ModContent.HEART_TAG, this::setChanged);
    public final LiquidXpTank xpTank = new LiquidXpTank(
            () -> (int) Math.min(Integer.MAX_VALUE, ModContent.SERVER_CONFIG.tankBuckets(currentTier()) * 1000L),
            this::setChanged);
    public final FurnaceFluidHandler fluids = new FurnaceFluidHandler(this);
    /** Fractional recipe progress carried between ticks. */
    private double progressCarry;
    /** Fractional heat carried between recipes and ticks. */
    private double heatCarry;
    /** Fractional heart growth carried between recipe completions. */
    private double growthCarry;
    private boolean comparatorsDirty;
    @Nullable
    private Tier cachedTier;

    // View handlers clamp external access to the tier's allotted slots.
    public final IItemHandlerModifiable inputView = new ActiveView(input, () -> currentTier().inputSlots);
    public final IItemHandlerModifiable fuelView = new ActiveView(fuel, () -> currentTier().fuelSlots);
    public final IItemHandlerModifiable outputView = new ActiveView(output, () -> currentTier().outputSlots);

    public final LavaFuel.Sources lavaSources = new LavaFuel.Sources();
    /** Fractional mB→burn remainder carried between lava drains. */
    private double lavaCarry;
    /** Countdown keeping the furnace lit just after lava adds heat. */
    private int lavaTicks;
    /** gameTime of the last lava offer. */
    private long lavaOfferedAt = Long.MIN_VALUE / 4;
    /**
     * -1 means not computed. It is reset every tick, on load and on upgrade change.
     */
    private long heatToFinishCache = -1;
    private static final double EPSILON = 1e-9;

    public ColossalFurnaceCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.CORE_BLOCK_ENTITY.get(), pos, state);
        // The handlers are sized to the largest tier; the views below expose only the current
        // tier's leading slots.
        this.input.setSize(INPUT_SLOTS);
        this.fuel.setSize(FUEL_SLOTS);
        this.output.setSize(OUTPUT_SLOTS);
    }

    /**
     * The tier is cached until an upgrade or bonus change, or a load, clears it.
     */
    public Tier currentTier() {
        if (this.cachedTier == null) {
            this.cachedTier = Tier.resolve(this.upgrade.getStackInSlot(0), this.bonus);
        }
        return this.cachedTier;
    }

    // Cached results and the output simulator all depend on the tier.
    private void onUpgradeChanged() {
        this.cachedTier = null;
        this.outputSimulatorCache = null;
        this.heatToFinishCache = -1;
        this.markInputInventoryChanged();
    }

    // Lava keeps the furnace looking lit for a short while after adding heat.
    public boolean isLit() {
        return this.burnTimeRemaining > 0 || this.lavaTicks > 0;
    }

    /** Remaining lit ticks from the last lava heat. */
    public int lavaTicks() {
        return this.lavaTicks;
    }

    /** The fractional mB→burn remainder. */
    public double lavaCarry() {
        return this.lavaCarry;
    }

    public TierStats currentStats() {
        return this.currentTier().stats();
    }

    // Overheated: working while every active fuel slot is filled.
    public boolean isOverheated() {
        // Only a working furnace can be overheated. A tier with no active fuel slots counts as
        // overheated whenever it is working.
        if (this.burnTimeRemaining <= 0 && this.inFlightRecipes.isEmpty())
            return false;
        for (int i = 0; i < this.fuelView.getSlots(); i++) {
            if (this.fuelView.getStackInSlot(i).isEmpty())
                return false;
        }
        return true;
    }

    public int getMaxSimultaneousRecipes() {
        return this.currentStats().maxRecipes();
    }

    /**
     * Top faces reach input, bottom faces output, and every other side, or null, reaches fuel.
     */
    public IItemHandler getItemHandler(@Nullable Direction side) {
        if (side == Direction.UP)
            return this.inputView;
        if (side == Direction.DOWN)
            return this.outputView;
        return this.fuelView;
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        var ops = registries.createSerializationContext(NbtOps.INSTANCE);
        var oldRecipes = tag.get("recipes");
        // The grouped INFLIGHT tag takes priority over the legacy "recipes" list when both are
        // present.
        if (tag.contains(INFLIGHT, Tag.TAG_COMPOUND))
            this.inFlightRecipes = loadInFlight(tag.getCompound(INFLIGHT), ops);
        else if (oldRecipes != null) { // legacy worlds: one recipe per entry
            this.inFlightRecipes = new ArrayList<>(INFLIGHT_RECIPES_CODEC.parse(ops, oldRecipes)
                    .resultOrPartial(e -> LOGGER.warn("Colossal Furnace at {}: can't load in-flight recipes: {}", this.worldPosition, e))
                    .orElse(List.of()));
        }
        var backstockTag = tag.get("backstock");
        if (backstockTag != null) {
            this.backstock = new ArrayList<>(BACKSTOCK_CODEC.parse(ops, backstockTag)
                    .resultOrPartial(e -> LOGGER.warn("Colossal Furnace at {}: can't load backstock items: {}", this.worldPosition, e))
                    .orElse(List.of()));
        }
        // Handlers saved at another size are rebuilt at the current one; contents past the end
        // go to backstock.
        ensureSize(this.input, INPUT_SLOTS, registries);
        ensureSize(this.fuel, FUEL_SLOTS, registries);
        ensureSize(this.output, OUTPUT_SLOTS, registries);
        if (tag.contains(UPGRADE))
            this.upgrade.deserializeNBT(registries, tag.getCompound(UPGRADE));
        if (tag.contains(HEART))
            this.heart.deserializeNBT(registries, tag.getCompound(HEART));
        if (tag.contains(BONUS)) {
            this.bonus.deserializeNBT(registries, tag.getCompound(BONUS));
            ensureSize(this.bonus, Tier.BONUS_TIERS.size(), registries);
        }
        this.growthCarry = tag.getDouble(GROWTH_CARRY);
        this.progressCarry = tag.getDouble(PROGRESS_CARRY);
        this.heatCarry = tag.getDouble(HEAT_CARRY);
        this.xpTank.load(tag.getCompound(XP_TANK));
        // A negative saved carry is clamped to 0.
        this.lavaCarry = Math.max(0, tag.getDouble(LAVA_CARRY));
        // Loaded contents may differ from the cached tier, output simulation, heat total and lava
        // sources, so all four are reset.
        this.cachedTier = null;
        this.outputSimulatorCache = null;
        this.heatToFinishCache = -1;
        this.lavaSources.invalidate();
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        var ops = registries.createSerializationContext(NbtOps.INSTANCE);
        // In-flight recipes are saved only in grouped form under INFLIGHT.
        tag.remove("recipes");
        tag.put(INFLIGHT, saveInFlight(ops));
        var backstockTag = new ListTag();
        for (ItemStack stack : this.backstock) {
            if (!stack.isEmpty())
                ItemStack.CODEC.encodeStart(ops, stack)
                        .resultOrPartial(e -> LOGGER.warn("Colossal Furnace at {}: can't save backstock item {}: {}", this.worldPosition, stack, e))
                        .ifPresent(backstockTag::add);
        }
        tag.put("backstock", backstockTag);
        tag.put(UPGRADE, this.upgrade.serializeNBT(registries));
        tag.put(HEART, this.heart.serializeNBT(registries));
        tag.put(BONUS, this.bonus.serializeNBT(registries));
        tag.putDouble(GROWTH_CARRY, this.growthCarry);
        tag.putDouble(PROGRESS_CARRY, this.progressCarry);
        tag.putDouble(HEAT_CARRY, this.heatCarry);
        // The tank is written only when non-empty; loading an absent key reads an empty compound.
        if (!this.xpTank.isEmpty())
            tag.put(XP_TANK, this.xpTank.save());
        if (this.lavaCarry > 0)
            tag.putDouble(LAVA_CARRY, this.lavaCarry);
    }

    // Group runs of equal (recipe, inputs, progress) entries so the saved tag stays small.
    private CompoundTag saveInFlight(RegistryOps<Tag> ops) {
        var recipeList = new ListTag();
        var groups = new ListTag();
        // Identity lookup skips re-encoding a recipe instance; the encoding map merges distinct
        // instances that encode the same.
        Map<JumboFurnaceRecipe, Integer> byInstance = new IdentityHashMap<>();
        Map<Tag, Integer> byEncoding = new HashMap<>();
        List<InFlightRecipe> all = this.inFlightRecipes;
        for (int i = 0; i < all.size();) {
            InFlightRecipe first = all.get(i);
            int end = i + 1;
            while (end < all.size() && sameGroup(first, all.get(end)))
                end++;
            int count = end - i;
            i = end;
            Integer recipeIndex = byInstance.get(first.recipe());
            if (recipeIndex == null) {
                Tag encoded = RECIPE_CODEC.encodeStart(ops, first.recipe())
                        .resultOrPartial(e -> LOGGER.warn("Colossal Furnace at {}: can't save in-flight recipe: {}", this.worldPosition, e))
                        .orElse(null);
                // i has already moved past the run, so a failed encoding drops the whole group.
                if (encoded == null)
                    continue; // the whole group is skipped
                // Distinct instances that encode identically still share one entry.
                recipeIndex = byEncoding.get(encoded);
                if (recipeIndex == null) {
                    recipeIndex = recipeList.size();
                    recipeList.add(encoded);
                    byEncoding.put(encoded, recipeIndex);
                }
                byInstance.put(first.recipe(), recipeIndex);
            }
            Tag inputs = STACKS_CODEC.encodeStart(ops, first.inputs())
                    .resultOrPartial(e -> LOGGER.warn("Colossal Furnace at {}: can't save in-flight inputs {}: {}", this.worldPosition, first.inputs(), e))
                    .orElse(null);
            if (inputs == null)
                continue;
            var group = new CompoundTag();
            // The index points into the "recipes" list. Example: A,A,A,B,A saves recipes [A,B] and
            // groups (0,×3), (1,×1), (0,×1), since only adjacent runs merge.
            group.putInt("recipe", recipeIndex);
            group.putInt("progress", first.progress());
            group.putInt("count", count);
            group.put("inputs", inputs);
            groups.add(group);
        }
        var result = new CompoundTag();
        result.put("recipes", recipeList);
        result.put("groups", groups);
        return result;
    }

    // Recipes may be equal without being the same instance.
    private static boolean sameGroup(InFlightRecipe a, InFlightRecipe b) {
        if (a.progress() != b.progress() || a.inputs().size() != b.inputs().size())
            return false;
        // The reference check comes first; equals runs only for distinct instances.
        if (a.recipe() != b.recipe() && !a.recipe().equals(b.recipe()))
            return false;
        for (int i = 0; i < a.inputs().size(); i++) {
            if (!ItemStack.matches(a.inputs().get(i), b.inputs().get(i)))
                return false;
        }
        return true;
    }

    private List<InFlightRecipe> loadInFlight(CompoundTag tag, RegistryOps<Tag> ops) {
        var recipeList = tag.getList("recipes", Tag.TAG_COMPOUND);
        List<JumboFurnaceRecipe> recipes = new ArrayList<>(recipeList.size());
        for (Tag encoded : recipeList) {
            recipes.add(RECIPE_CODEC.parse(ops, encoded)
                    .resultOrPartial(e -> LOGGER.warn("Colossal Furnace at {}: can't load in-flight recipe: {}", this.worldPosition, e))
                    .orElse(null));
        }
        List<InFlightRecipe> result = new ArrayList<>();
        for (Tag t : tag.getList("groups", Tag.TAG_COMPOUND)) {
            var group = (CompoundTag) t;
            int recipeIndex = group.getInt("recipe");
            // An out-of-range index is treated like a recipe that failed to load.
            var recipe = recipeIndex >= 0 && recipeIndex < recipes.size() ? recipes.get(recipeIndex) : null;
            List<ItemStack> inputs = STACKS_CODEC.parse(ops, group.get("inputs"))
                    .resultOrPartial(e -> LOGGER.warn("Colossal Furnace at {}: can't load in-flight inputs: {}", this.worldPosition, e))
                    .orElse(null);
            if (recipe == null || inputs == null)
                continue; // failure already logged; these entries are dropped
            int progress = group.getInt("progress"), count = group.getInt("count");
            // Each entry gets its own copy of the inputs.
            for (; count > 0; count--) {
                List<ItemStack> inputCopy = new ArrayList<>(inputs.size());
                for (ItemStack stack : inputs)
                    inputCopy.add(stack.copy());
                result.add(new InFlightRecipe(recipe, inputCopy, progress));
            }
        }
        return result;
    }

    // Rebuilds a handler at a new size; stacks past the new end go to backstock.
    private void ensureSize(ItemStackHandler handler, int size, HolderLookup.Provider registries) {
        // ItemStackHandler.deserializeNBT resizes to "Size" and restores "Items" by "Slot".
        // Example: a 200-slot handler keeps slots 0 to 134 and moves the rest to backstock.
        if (handler.getSlots() == size)
            return;
        var kept = new ListTag();
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (stack.isEmpty())
                continue;
            if (i < size) {
                var entry = new CompoundTag();
                entry.putInt("Slot", i);
                kept.add(stack.save(registries, entry));
            } else
                this.backstock.add(stack.copy());
        }
        var rebuilt = new CompoundTag();
        rebuilt.put("Items", kept);
        rebuilt.putInt("Size", size);
        handler.deserializeNBT(registries, rebuilt);
    }

    public void spillContents() {
        if (this.level == null || this.level.isClientSide)
            return;
        var pos = this.worldPosition;
        double x = pos.getX() + 0.5D, y = pos.getY() + 0.5D, z = pos.getZ() + 0.5D;
        List<ItemStack> spill = new ArrayList<>();
        // Every handler is spilled, including the upgrade, bonus, heart and multiprocess slots.
        for (IItemHandler handler : List.of(this.input, this.fuel, this.output, this.upgrade, this.bonus, this.heart, this.multiprocessUpgradeHandler)) {
            for (int i = 0; i < handler.getSlots(); i++)
                spill.add(handler.getStackInSlot(i));
        }
        for (var inflight : this.inFlightRecipes) {
            spill.addAll(inflight.inputs());
        }
        spill.addAll(this.backstock);
        for (ItemStack stack : spill) {
            if (!stack.isEmpty())
                Containers.dropItemStack(this.level, x, y, z, stack.copy());
        }
        // In-flight inputs and backstock were dropped above, so both lists are cleared to keep
        // them from being dropped again.
        this.inFlightRecipes.clear();
        this.backstock.clear();
        // The output's experience goes to the nearest player within 16 blocks.
        Player player = this.level.getNearestPlayer(x, y, z, 16, null);
        // With no player within 16 blocks, the output's experience is not consumed; the tank's
        // points are still awarded below.
        if (player != null)
            JumboFurnaceOutputSlot.spawnExpOrbs(player, this.output.getAndConsumeExperience());
        int stored = this.xpTank.takeAllPoints();
        if (stored > 0 && this.level instanceof ServerLevel serverLevel)
            ExperienceOrb.award(serverLevel, new Vec3(x, y, z), stored);
    }

    /** Sets LIT on the structure's front-face blocks. */
    public void updateBurningBlockstates(boolean burning) {
        if (this.level == null)
            return;
        var min = ColossalStructure.minCornerFromCore(this.worldPosition);
        for (var pos : ColossalStructure.positions(min)) {
            var state = this.level.getBlockState(pos);
            // Flag 2 sends the change to clients without neighbour updates, and only blocks whose
            // LIT differs are touched.
            if (state.getBlock() instanceof ColossalFurnaceBlock
                    && ColossalStructure.isOnFrontFace(state)
                    && state.getValue(ColossalFurnaceBlock.LIT) != burning)
                this.level.setBlock(pos, state.setValue(ColossalFurnaceBlock.LIT, burning), 2);
        }
    }

    @Override
    public void setChanged() {
        // This marks the chunk for saving but defers comparator updates to updateComparators,
        // because the core is interior and the shell blocks carry the signal.
        if (this.level != null)
            this.level.blockEntityChanged(this.worldPosition);
        this.comparatorsDirty = true;
    }

    /** Throttled comparator refresh: the core block is interior, so we update each shell block ourselves. */
    private void updateComparators() {
        var min = ColossalStructure.minCornerFromCore(this.worldPosition);
        Block block = this.getBlockState().getBlock();
        for (var pos : ColossalStructure.positions(min)) {
            var rel = pos.subtract(min);
            // Only blocks on the X or Z edge planes, at relative offsets 0 and MAX, get an update.
            boolean ring = rel.getX() == 0 || rel.getX() == ColossalStructure.MAX
                    || rel.getZ() == 0 || rel.getZ() == ColossalStructure.MAX;
            if (ring)
                this.level.updateNeighbourForOutputSignal(pos, block);
        }
    }

    public void tick() {
        this.serverTick();
    }

    protected void serverTick() {
        TierStats stats = this.currentStats();
        // The lit state is taken before any change, so one blockstate update covers the whole
        // tick.
        boolean wasBurningWhenEntered = this.isLit();
        boolean changedThisTick = this.burnTimeRemaining > 0;

        boolean anyRecipesProcessedThisTick = false;
        if (this.hasHeatOrFuel() || !this.inFlightRecipes.isEmpty()) {
            // process inflight first, so we don't allocate newly seen recipes to fuel that's already allocated to inflight recipes
            if (this.processInflightRecipes(stats)) {
                anyRecipesProcessedThisTick = true;
                changedThisTick = true;
            }
            // otherwise the fire just burns down
            else if (this.burnTimeRemaining > 0) {
                --this.burnTimeRemaining;
                changedThisTick = true;
            }
        }
        // When new items have been pulled in, check if the new stuff has an associated recipe
        // we can also do this when new recipes are taken out or spat out, in case another recipe has the same inputs
        if (this.shouldCheckRecipes && (this.hasHeatOrFuel() || this.canStartOnLava())
                && this.consumeRecipeCheckFlag() && this.processInputs()) {
            changedThisTick = true;
        }
        if (!anyRecipesProcessedThisTick && this.lavaTicks > 0)
            this.lavaTicks--; // the lava lit countdown runs only while nothing cooked
        this.heatToFinishCache = -1; // inputs, fuel and progress may all have changed
        boolean burningAfterTick = this.isLit();
        if (burningAfterTick != wasBurningWhenEntered) {
            this.updateBurningBlockstates(burningAfterTick);
        }
        if (changedThisTick) {
            this.setChanged();
        }
        // Comparator scans walk the whole shell; no point doing that every tick.
        if (this.comparatorsDirty && this.level.getGameTime() % 4L == 0L) {
            this.comparatorsDirty = false;
            this.updateComparators();
        }
    }

    private boolean hasHeatOrFuel() {
        return this.burnTimeRemaining > 0 || this.hasFuelItems();
    }

    private boolean hasInputs() {
        for (int i = 0; i < this.inputView.getSlots(); i++) {
            if (!this.inputView.getStackInSlot(i).isEmpty())
                return true;
        }
        return false;
    }

    private boolean canStartOnLava() {
        return this.hasInputs() && this.canGetLava();
    }

    private boolean consumeRecipeCheckFlag() {
        if (this.shouldCheckRecipes) {
            this.shouldCheckRecipes = false;
            return true;
        }
        return false;
    }

    private boolean processInputs() {
        int maxRecipes = this.getMaxSimultaneousRecipes();
        // No capacity left means no new recipes can start.
        if (maxRecipes - this.inFlightRecipes.size() <= 0)
            return false;
        // Work on copies of the input slots; they're written back only if a recipe starts.
        int slots = this.inputView.getSlots();
        ItemStack[] inputSimulator = new ItemStack[slots];
        Set<Item> inputItems = new ReferenceOpenHashSet<>();
        for (int i = 0; i < slots; i++) {
            ItemStack inputSlotItem = this.inputView.getStackInSlot(i);
            inputSimulator[i] = inputSlotItem.copy();
            if (!inputSlotItem.isEmpty())
                inputItems.add(inputSlotItem.getItem());
        }
        if (inputItems.isEmpty())
            return false;
        IItemHandler outputSimulator = JumboFurnaceUtils.copyItemHandler(this.getOutputAndInFlightRecipeResults());
        ItemStack consumedFuel = ItemStack.EMPTY;
        int consumedFuelBurnTime = 0;
        IItemHandler newFuelInventory = this.fuelView;
        // When not burning, one fuel item is taken from a copy. The real fuel view is only
        // overwritten if a recipe starts.
        if (!this.isBurning()) {
            // simulate taking one fuel item; it is only really consumed if a recipe starts
            newFuelInventory = JumboFurnaceUtils.copyItemHandler(this.fuelView);
            consumedFuel = simulateConsumeFuel(newFuelInventory, outputSimulator);
            consumedFuelBurnTime = this.burnTimeOf(consumedFuel);
            if (consumedFuelBurnTime <= 0) {
                // no usable fuel item: recipes may still start if lava can heat them
                if (!this.canGetLava())
                    return false;
                consumedFuel = ItemStack.EMPTY;
                consumedFuelBurnTime = 0;
                newFuelInventory = this.fuelView;
            }
        }
        boolean anyRecipesProcessed = false;
        SortedSet<JumboFurnaceRecipe> recipes = RecipeSorter.INSTANCE.getSortedFurnaceRecipesValidForInputs(inputItems, this.level.getRecipeManager());
        for (JumboFurnaceRecipe recipe : recipes) {
            // bail as soon as we're full
            if (this.inFlightRecipes.size() >= maxRecipes)
                break;
            // Single-ingredient, single-result recipes are sized in one pass by startBatch instead
            // of one at a time.
            if (recipe.ingredients().size() == 1 && recipe.results().size() == 1) {
                // Can repeat the recipe until the inputs or outputs run out.
                if (this.startBatch(recipe, inputSimulator, outputSimulator, maxRecipes - this.inFlightRecipes.size()) > 0)
                    anyRecipesProcessed = true;
                continue;
            }
            int maxPerformable = maxRecipes - this.inFlightRecipes.size();
            // Each iteration starts at most one recipe. The first failure restores that attempt's
            // inputs and moves on to the next recipe.
            for (int recipeIteration = 0; recipeIteration < maxPerformable; ++recipeIteration) {
                // the consumed stacks are paired with the InFlightRecipe
                Map<Integer, ItemStack> originalStacks = new HashMap<>(); // restored if the operation fails
                List<ItemStack> inputCopies = new ArrayList<>();
                boolean isRecipePossible = true;
                outerloop:
                for (SizedIngredient ingredient : recipe.ingredients()) {
                    Ingredient actualIngredient = ingredient.ingredient();
                    for (int itemCount = 0; itemCount < ingredient.count(); ++itemCount) {
                        int inputSlot = findInput(inputSimulator, actualIngredient);
                        if (inputSlot < 0) {
                            isRecipePossible = false;
                            break outerloop;
                        }
                        // putIfAbsent keeps the slot as it was before this attempt, so a restore
                        // undoes every split from the attempt and nothing from earlier ones.
                        originalStacks.putIfAbsent(inputSlot, inputSimulator[inputSlot].copy());
                        inputCopies.add(inputSimulator[inputSlot].split(1));
                    }
                }
                // check if the outputs can actually be placed in the output inventory
                IItemHandler outputSimulatorForRecipe = null;
                if (isRecipePossible) {
                    outputSimulatorForRecipe = JumboFurnaceUtils.copyItemHandler(outputSimulator);
                    for (ItemStack recipeResult : recipe.results()) {
                        if (!ItemHandlerHelper.insertItemStacked(outputSimulatorForRecipe, recipeResult.copy(), false).isEmpty()) {
                            isRecipePossible = false;
                            break;
                        }
                    }
                }
                if (!isRecipePossible) {
                    originalStacks.forEach((index, originalStack) -> inputSimulator[index] = originalStack);
                    // move onto the next recipe
                    break;
                }
                // The successful copy becomes the simulator, so later recipes see the output room
                // this one reserved.
                outputSimulator = outputSimulatorForRecipe;
                this.inFlightRecipes.add(new InFlightRecipe(recipe, inputCopies));
                anyRecipesProcessed = true;
            }
        }

        // if we processed any inputs, put the modified inputs back into the actual input inventory
        if (anyRecipesProcessed) {
            for (int i = 0; i < slots; ++i) {
                if (!ItemStack.matches(inputSimulator[i], this.inputView.getStackInSlot(i))) {
                    // Only changed slots are written back, and emptied stacks are stored as
                    // ItemStack.EMPTY.
                    this.inputView.setStackInSlot(i, inputSimulator[i].isEmpty() ? ItemStack.EMPTY : inputSimulator[i]);
                }
            }
        }
        // Fuel is committed only if something started. On the lava path consumedFuelBurnTime is 0,
        // so nothing is taken from the fuel view.
        if (consumedFuelBurnTime > 0 && anyRecipesProcessed) {
            this.burnTimeRemaining += consumedFuelBurnTime;
            this.lastItemBurnedValue = consumedFuelBurnTime;
            this.lavaTicks = 0; // item fuel ends the lava lit countdown
            JumboFurnaceUtils.copyItemHandlerTo(newFuelInventory, this.fuelView);
            ItemStack remainingItem = consumedFuel.getCraftingRemainingItem();
            if (!remainingItem.isEmpty())
                this.addToFuelOrOutputOrBackstock(remainingItem.copy());
        }
        // now refresh the output results cache
        if (anyRecipesProcessed && this.outputSimulatorCache != null) {
            this.outputSimulatorCache = outputSimulator;
        }
        return anyRecipesProcessed;
    }

    /**
     * The lowest-indexed matching slot is used first.
     */
    private static int findInput(ItemStack[] inputSimulator, Ingredient ingredient) {
        // find an item in the input simulator that can fill this need
        for (int i = 0; i < inputSimulator.length; ++i) {
            if (!inputSimulator[i].isEmpty() && ingredient.test(inputSimulator[i])) {
                return i;
            }
        }
        return -1;
    }

    private boolean processInflightRecipes(TierStats stats) {
        if (this.inFlightRecipes.isEmpty())
            return false;
        boolean overheated = this.isOverheated();
        int finishedRecipes = 0;
        // Progress arrives at the tier's rate through a fractional per-tick accumulator.
        progressCarry += stats.progressPerTick();
        // EPSILON keeps float drift from dropping a step: three ticks at a rate of 1/3 sum to
        // 0.9999999999999999, which still floors to 1.
        int floorStep = (int) (progressCarry + EPSILON);
        progressCarry -= floorStep;
        // Returning true while no whole step has built up makes serverTick skip its burn-down
        // branch, so slow tiers keep their heat between steps instead of losing one unit every
        // tick.
        if (floorStep <= 0)
            return true; // no whole step this tick yet
        double heatPerRecipe = floorStep * stats.heatPerProgress();
        this.fuelUp(this.inFlightRecipes.size(), heatPerRecipe);
        if (this.burnTimeRemaining <= 0)
            return false;
        boolean haveHeatForAll = true;
        boolean anyRecipesProcessed = false;
        List<InFlightRecipe> remaining = new ArrayList<>(this.inFlightRecipes.size());
        // Results are consolidated once per tick before going to the output.
        List<ItemStack> finishedResults = new ArrayList<>();
        float finishedExperience = 0;
        for (InFlightRecipe inflightRecipe : this.inFlightRecipes) {
            double carry = this.heatCarry + heatPerRecipe;
            int heat = (int) (carry + EPSILON);
            // Once one recipe cannot get heat, every later recipe in the list waits too, which
            // keeps the list order. A recipe whose whole heat this tick is 0 runs without needing
            // any fuel.
            if (!haveHeatForAll || (heat > 0 && !this.tryHaveHeat())) {
                // once heat runs out, the remaining recipes wait
                haveHeatForAll = false;
                remaining.add(inflightRecipe);
                continue;
            }
            anyRecipesProcessed = true;
            // heatCarry only advances for recipes that actually run, so waiting recipes do not use
            // up the fraction.
            this.heatCarry = carry - heat;
            this.spendHeat(heat);
            boolean recipeIsFinished = false;
            // Stops as soon as the recipe finishes, so any leftover steps are not applied past
            // completion.
            for (int i = 0; i < floorStep && !recipeIsFinished; i++) {
                recipeIsFinished = inflightRecipe.incrementProgress();
            }
            if (recipeIsFinished) {
                ++finishedRecipes;
                for (ItemStack result : inflightRecipe.recipe().results()) {
                    mergeInto(finishedResults, result);
                }
                finishedExperience += inflightRecipe.recipe().experience();
                this.shouldCheckRecipes = true;
            } else {
                remaining.add(inflightRecipe);
            }
        }
        // Waiting and unfinished recipes keep their original order.
        this.inFlightRecipes = remaining;
        // Results are placed after the loop. Inserts are forced, and anything that does not fit
        // goes to backstock.
        for (ItemStack stack : finishedResults) {
            this.addToOutputOrBackstock(stack);
        }
        if (finishedRecipes > 0) {
            this.storeExperience(finishedExperience);
            this.growHeart(finishedRecipes, overheated);
        }
        return anyRecipesProcessed;
    }

    // Experience goes to the XP tank first; only the overflow is kept by the output.
    private void storeExperience(float amount) {
        float overflow = this.xpTank.offer(amount);
        if (overflow > 0)
            this.output.addExperience(overflow);
    }

    // Merges a stack into the list, joining an equal stack where the count allows.
    private static void mergeInto(List<ItemStack> stacks, ItemStack stack) {
        if (stack.isEmpty())
            return;
        for (ItemStack existing : stacks) {
            if (ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() <= (Integer.MAX_VALUE >> 1) - stack.getCount()) {
                existing.grow(stack.getCount());
                return;
            }
        }
        stacks.add(stack.copy()); // copy: results can be reusable, shared references
    }

    private void growHeart(int finishedRecipes, boolean overheated) {
        ItemStack heartStack = this.heart.getStackInSlot(0);
        var growth = Growth.forItem(heartStack).orElse(null);
        if (growth == null) return;

        // Overheated work counts extra toward growth.
        growthCarry += finishedRecipes * (overheated ? ModContent.SERVER_CONFIG.overheatMultiplier() : 1.0);
        int whole = (int) (growthCarry + EPSILON);
        growthCarry -= whole;
        if (whole <= 0) return;

        int target = growth.target();
        // long, so a large progress plus whole cannot overflow before the comparison with target.
        long current = (long) Growth.progress(heartStack) + whole;

        if (current >= target) {
            // On reaching the target, leftover growth is discarded rather than carried into the
            // new item.
            growthCarry = 0;
            this.heart.setStackInSlot(0, new ItemStack(growth.into()));
            this.playGrowEffects();
        } else {
            ItemStack updated = heartStack.copy();
            // The cast is exact, because this branch only runs when current is below an int
            // target.
            updated.set(ModContent.GROWTH.get(), (int) current);
            this.heart.setStackInSlot(0, updated);
        }
    }

    private void playGrowEffects() {
        if (!(this.level instanceof ServerLevel serverLevel)) return;
        Direction facing = this.getBlockState().getValue(ColossalFurnaceBlock.FACING);
        BlockPos minCorner = ColossalStructure.minCornerFromCore(this.worldPosition);
        // Center on the structure's middle and step outward so the burst lands in front of the facing side.
        double half = 3.0;
        // Example: facing north (step Z of -1) puts cz at the min corner's Z + 3 - 3.1, which is
        // 0.1 in front of the face.
        double cx = minCorner.getX() + half + facing.getStepX() * (half + 0.1);
        double cy = minCorner.getY() + 1;
        double cz = minCorner.getZ() + half + facing.getStepZ() * (half + 0.1);
        // Spread along the front plane (perpendicular to the outward normal)
        double sx = facing.getAxis() == Direction.Axis.X ? 0.1 : 1.2;
        double sz = facing.getAxis() == Direction.Axis.Z ? 0.1 : 1.2;
        serverLevel.sendParticles(ParticleTypes.FLAME, cx, cy, cz, 120, sx, 0.6, sz, 0.12);
        serverLevel.sendParticles(ParticleTypes.LAVA, cx, cy, cz, 30, sx, 0.4, sz, 0.0);
        serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, cx, cy + 1.5, cz, 30, sx, 0.8, sz, 0.02);
        serverLevel.playSound(null, cx, cy, cz, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 2.0f, 0.6f);
        serverLevel.playSound(null, cx, cy, cz, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0f, 0.8f);
    }

    /**
     * Makes sure the gauge holds the heat this tick's recipes will spend: first from fuel
     * items, then from lava for whatever is still missing.
     */
    private void fuelUp(int recipes, double heatPerRecipe) {
        // The gauge already covers the worst case: with 4 recipes at 2.5 heat each and a carry of
        // 0.6, any gauge above 11.6 skips refuelling.
        if (this.burnTimeRemaining > recipes * heatPerRecipe + heatCarry + 1)
            return; // the gauge already holds enough
        // At least 1, so that when every recipe rounds to zero whole heat this tick the gauge
        // still ends above 0 and processInflightRecipes does not return false.
        long target = Math.max(1, this.heatForTick(recipes, heatPerRecipe));
        while (this.burnTimeRemaining < target && this.tryConsumeFuel(this.getOutputAndInFlightRecipeResults()))
            ;
        if (this.burnTimeRemaining < target)
            this.burnLava(target - this.burnTimeRemaining);
    }

    /** Whole heat units the given recipes cost this tick, carry included. */
    private long heatForTick(int recipes, double heatPerRecipe) {
        // This repeats the per-recipe carry arithmetic of processInflightRecipes without changing
        // heatCarry. Example: carry 0.5 and 1.25 per recipe over 3 recipes gives 1 + 2 + 1 = 4,
        // leaving 0.25.
        double carry = this.heatCarry;
        long heat = 0;
        for (int i = 0; i < recipes; i++) {
            carry += heatPerRecipe;
            int whole = (int) (carry + EPSILON);
            carry -= whole;
            heat += whole;
        }
        return heat;
    }

    // Drains enough lava from the connected sources to cover the missing heat.
    private void burnLava(long missing) {
        double perMb = this.lavaBurnPerMb();
        if (perMb <= 0 || missing <= 0)
            return;
        // The carried fraction already covers part of the missing heat, so less lava is drained.
        int mb = LavaFuel.mbFor(missing - this.lavaCarry, perMb);
        int drained = this.lavaSources.drain(this.level, this.worldPosition, mb, IFluidHandler.FluidAction.EXECUTE);
        if (drained > 0)
            this.addLavaHeat(drained, perMb);
    }

    private void addLavaHeat(int mb, double perMb) {
        // Example: 10 mB at 0.75 per mB plus a carry of 0.5 gives exactly 8 heat and a carry of 0.
        // The gauge is clamped to Integer.MAX_VALUE.
        double exact = mb * perMb + this.lavaCarry;
        long whole = (long) (exact + EPSILON);
        this.lavaCarry = Math.max(0, exact - whole);
        this.burnTimeRemaining = (int) Math.min(Integer.MAX_VALUE, this.burnTimeRemaining + whole);
        this.lavaTicks = LAVA_LIT_TICKS;
        this.setChanged();
    }

    /**
     * Accepts lava as fuel while recipes are in flight and no fuel items are present, up to the
     * heat still needed to finish them.
     * @return mB accepted.
     */
    public int acceptLava(FluidStack resource, IFluidHandler.FluidAction action) {
        if (!LavaFuel.isLava(resource) || this.level == null || this.level.isClientSide)
            return 0;
        double perMb = this.lavaBurnPerMb();
        if (perMb <= 0)
            return 0;
        // The offer time is recorded before the in-flight and fuel-item checks. Even a refused
        // offer therefore makes canGetLava report lava for LAVA_OFFER_TICKS ticks, which lets
        // processInputs start recipes with no fuel items.
        this.lavaOfferedAt = this.level.getGameTime();
        if (this.inFlightRecipes.isEmpty() || this.hasFuelItems())
            return 0;
        double missing = this.heatToFinish() - this.burnTimeRemaining - this.lavaCarry;
        // This keeps the gauge plus the added heat within half of the int range.
        missing = Math.min(missing, Integer.MAX_VALUE / 2.0 - this.burnTimeRemaining);
        int mb = Math.min(resource.getAmount(), LavaFuel.mbFor(missing, perMb));
        if (mb > 0 && action.execute()) {
            boolean lit = this.isLit();
            this.addLavaHeat(mb, perMb);
            // serverTick only updates blockstates when the lit state differs from the start of a
            // tick. Lava accepted between ticks would leave the next tick already lit, so the
            // blocks are lit here.
            if (!lit)
                this.updateBurningBlockstates(true);
        }
        return mb;
    }

    /** Heat still needed to finish every in-flight recipe. */
    public long heatToFinish() {
        if (this.heatToFinishCache < 0) {
            long uses = 0;
            for (InFlightRecipe recipe : this.inFlightRecipes)
                uses += Math.max(0, recipe.recipe().cookingTime() - recipe.progress());
            // Example: cooking times of 200 with progress 50 and 120 leave 150 + 80 = 230 uses. At
            // 0.5 heat per progress that is 115. The 1e-6 stops float noise such as 115.0000001
            // from rounding up to 116.
            this.heatToFinishCache = (long) Math.ceil(uses * this.currentStats().heatPerProgress() - 1e-6);
        }
        return this.heatToFinishCache;
    }

    // Lava counts as available right after an offer, or when a connected source can give some.
    private boolean canGetLava() {
        if (this.level == null || this.lavaBurnPerMb() <= 0)
            return false;
        if (this.level.getGameTime() - this.lavaOfferedAt <= LAVA_OFFER_TICKS)
            return true;
        // A 1 mB simulated drain checks whether any connected source can supply lava, without
        // taking it.
        return this.lavaSources.drain(this.level, this.worldPosition, 1, IFluidHandler.FluidAction.SIMULATE) > 0;
    }

    /** Forgets the cached lava sources. */
    public void lavaSourcesChanged() {
        this.lavaSources.invalidate();
    }

    public double lavaBurnPerMb() {
        return LavaFuel.burnPerMb(this.currentTier(), this.currentStats());
    }

    public int burnTimeOf(ItemStack stack) {
        int time = JumboFurnaceUtils.getJumboSmeltingBurnTime(stack);
        // At TIER_20, lava items get a boosted burn time.
        if (time > 0 && this.currentTier() == Tier.TIER_20 && LavaFuel.isLavaItem(stack))
            time = LavaFuel.boostedBurnTime(
                    time, this.currentTier(), this.currentStats());
        return time;
    }

    private boolean hasFuelItems() {
        for (int i = 0; i < this.fuelView.getSlots(); i++) {
            if (!this.fuelView.getStackInSlot(i).isEmpty())
                return true;
        }
        return false;
    }

    private void spendHeat(int heat) {
        // This may burn several fuel items in one call. If fuel runs out, it stops with part of
        // the heat unpaid.
        while (heat > 0 && (this.burnTimeRemaining > 0 || this.tryConsumeFuel(this.getOutputAndInFlightRecipeResults()))) {
            int burn = Math.min(heat, this.burnTimeRemaining);
            this.burnTimeRemaining -= burn;
            heat -= burn;
        }
    }

    private boolean tryHaveHeat() {
        return this.burnTimeRemaining > 0 || this.tryConsumeFuel(this.getOutputAndInFlightRecipeResults());
    }

    private boolean tryConsumeFuel(IItemHandler outputSimulator) {
        for (int i = 0; i < this.fuelView.getSlots(); i++) {
            ItemStack fuelItem = this.fuelView.extractItem(i, 1, true);
            int burnTime = this.burnTimeOf(fuelItem);
            if (burnTime > 0) {
                ItemStack remainingItem = fuelItem.getCraftingRemainingItem().copy();
                // A fuel item is used only when it leaves no remainder, or its burnable remainder
                // fits back in the fuel slots, or the remainder fits in the output simulator.
                if (remainingItem.isEmpty() || (JumboFurnaceUtils.getJumboSmeltingBurnTime(remainingItem) > 0
                        && ItemHandlerHelper.insertItemStacked(this.fuelView, remainingItem, true).isEmpty())
                            || ItemHandlerHelper.insertItemStacked(outputSimulator, remainingItem, true).isEmpty()) {
                    this.fuelView.extractItem(i, 1, false);
                    this.burnTimeRemaining += burnTime;
                    this.lastItemBurnedValue = burnTime;
                    this.lavaTicks = 0; // item fuel ends the lava lit countdown
                    this.addToFuelOrOutputOrBackstock(remainingItem);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This works on a copy of the fuel inventory. Extraction is real on that copy, and a remainder
     * that neither burns nor fits back as fuel is inserted into outputInventory, which reserves
     * room there.
     */
    private static ItemStack simulateConsumeFuel(IItemHandler fuelInventory, IItemHandler outputInventory) {
        for (int i = 0; i < fuelInventory.getSlots(); i++) {
            ItemStack fuelItem = fuelInventory.extractItem(i, 1, false);
            if (!fuelItem.isEmpty()) {
                int burnTime = JumboFurnaceUtils.getJumboSmeltingBurnTime(fuelItem);
                if (burnTime > 0) {
                    ItemStack remainingItem = fuelItem.getCraftingRemainingItem();
                    if (remainingItem.isEmpty()) {
                        return fuelItem.copy();
                    }
                    if (JumboFurnaceUtils.getJumboSmeltingBurnTime(remainingItem) > 0) {
                        // This only simulates into the fuel copy, so a burnable remainder is
                        // checked for room but not placed.
                        remainingItem = ItemHandlerHelper.insertItemStacked(fuelInventory, remainingItem.copy(), true);
                        if (remainingItem.isEmpty()) {
                            return fuelItem.copy();
                        }
                    }
                    if (ItemHandlerHelper.insertItemStacked(outputInventory, remainingItem.copy(), false).isEmpty()) {
                        return fuelItem.copy();
                    }
                }
                // not actually a fuel, or fuel's remainder didn't fit
                fuelInventory.insertItem(i, fuelItem, false);
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * This gets called a lot - once per recipe in progress - since we're still thinking about in-flight recipes
     * in terms of IItemHandlers, we have to copy this data over to in-memory collections to effectively cache data
     */
    private IItemHandler getOutputAndInFlightRecipeResults() {
        // Invalidated on upgrade change, on load and whenever backstock changes.
        if (this.outputSimulatorCache == null) {
            IItemHandler outputInventoryClone = JumboFurnaceUtils.copyItemHandler(this.outputView);
            // consolidate in-flight results into single stacks
            List<ItemStack> inFlightResults = new ArrayList<>();
            for (InFlightRecipe recipe : this.inFlightRecipes) {
                for (ItemStack stack : recipe.recipe().results()) {
                    mergeInto(inFlightResults, stack);
                }
            }
            // simulate adding all these results to the output inventory
            for (ItemStack inFlightStack : inFlightResults) {
                ItemHandlerHelper.insertItemStacked(outputInventoryClone, inFlightStack, false);
            }
            this.outputSimulatorCache = outputInventoryClone;
        }
        return this.outputSimulatorCache;
    }

    private void addToFuelOrOutputOrBackstock(ItemStack stack) {
        if (JumboFurnaceUtils.getJumboSmeltingBurnTime(stack) > 0) {
            stack = ItemHandlerHelper.insertItemStacked(this.fuelView, stack, false);
        }
        if (!stack.isEmpty()) {
            this.addToOutputOrBackstock(stack);
        }
    }

    private void addToOutputOrBackstock(ItemStack stack) {
        // The force flag is set only for this one insert.
        this.output.forcingInserts = true;
        ItemStack extraRemainder = ItemHandlerHelper.insertItemStacked(this.outputView, stack, false);
        this.output.forcingInserts = false;
        if (!extraRemainder.isEmpty()) {
            this.addToBackstock(extraRemainder);
        }
    }

    private void addToBackstock(ItemStack stack) {
        // At least 1, so a stack whose max size is 0 still splits apart and the loop ends.
        int maxSize = Math.max(1, stack.getMaxStackSize());
        while (!stack.isEmpty()) {
            this.backstock.add(stack.split(maxSize));
        }
        this.outputSimulatorCache = null; // backstock may have changed
        this.shouldCheckRecipes = true; // and we might be able to use it to craft
    }

    /**
     * Starts a single-ingredient, single-result recipe repeatedly until input ingredients,
     * output room, or capacity run out. Leftover inputs stay in the input simulator.
     *
     * @return number of in-flight recipes started (0 if none matched or output is full).
     */
    private int startBatch(JumboFurnaceRecipe recipe, ItemStack[] inputSimulator,
                           IItemHandler outputSimulator, int availableCapacity) {
        SizedIngredient sized = recipe.ingredients().get(0);
        Ingredient ingredient = sized.ingredient();
        // At least 1, so the division below never divides by zero.
        int countPerRecipe = Math.max(1, sized.count());
        ItemStack resultStack = recipe.results().get(0);

        // Sizing: total matching input count tells us demand; clamp by capacity.
        long totalAvailable = 0;
        for (ItemStack stack : inputSimulator) {
            if (!stack.isEmpty() && ingredient.test(stack)) {
                totalAvailable += stack.getCount();
            }
        }
        // Example: 70 matching items, 3 per recipe and capacity 20 give min(20, 23) = 20.
        int batchSize = (int) Math.min(availableCapacity, totalAvailable / countPerRecipe);
        if (batchSize <= 0) return 0;

        // Clamp by output room; otherwise we'd consume inputs only to back up further downstream.
        if (!resultStack.isEmpty()) {
            long outputRoom = roomFor(outputSimulator, resultStack);
            // Example: room for 100 and 2 results per recipe cap the batch at 50.
            batchSize = (int) Math.min(batchSize, outputRoom / resultStack.getCount());
        }
        if (batchSize <= 0) return 0;

        // Bulk-reserve output space so subsequent per-iteration insert checks see the committed room.
        if (!resultStack.isEmpty()) {
            long totalOutput = (long) batchSize * resultStack.getCount();
            while (totalOutput > 0) {
                // Chunks of at most Integer.MAX_VALUE >> 1 keep each inserted stack count within
                // int.
                int toInsert = (int) Math.min(totalOutput, Integer.MAX_VALUE >> 1);
                ItemHandlerHelper.insertItemStacked(outputSimulator, resultStack.copyWithCount(toInsert), false);
                totalOutput -= toInsert;
            }
        }

        // consume inputs + record per-recipe input snapshots
        int slot = 0;
        for (int i = 0; i < batchSize; ++i) {
            List<ItemStack> inputCopies = new ArrayList<>(countPerRecipe);
            for (int take = 0; take < countPerRecipe; ++take) {
                // This cannot run past the array, because batchSize times countPerRecipe never
                // exceeds the matching total counted above.
                while (inputSimulator[slot].isEmpty() || !ingredient.test(inputSimulator[slot])) {
                    slot++;
                }
                inputCopies.add(inputSimulator[slot].split(1));
            }
            inFlightRecipes.add(new InFlightRecipe(recipe, inputCopies));
        }
        return batchSize;
    }

    /**
     * Sum of additional items of `stack`'s kind that `handler` can accept, respecting per-slot limits.
     */
    private static long roomFor(IItemHandler handler, ItemStack stack) {
        long room = 0;
        for (int slot = 0; slot < handler.getSlots(); ++slot) {
            ItemStack existing = handler.getStackInSlot(slot);
            if (existing.isEmpty()) {
                // an empty slot with a compatible stack has the stack's max size, capped by the slot
                if (handler.isItemValid(slot, stack)) {
                    int slotCap = Math.min(handler.getSlotLimit(slot), stack.getMaxStackSize());
                    room += slotCap;
                }
            } else if (ItemStack.isSameItemSameComponents(existing, stack)) {
                int slotCap = Math.min(handler.getSlotLimit(slot), existing.getMaxStackSize());
                room += Math.max(0, slotCap - existing.getCount());
            }
        }
        return room;
    }
}
