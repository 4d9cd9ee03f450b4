/*
 * Builds the furnace's container menu: three scrollable slot grids (input, fuel, output) at their
 * full size, then an upgrade slot, a heart slot, four bonus slots, the hotbar and the backpack, in
 * that slot order. The server menu wires these slots straight to the core block entity's handlers
 * and a ColossalSyncData. The client menu gets fresh local handlers and a plain data array that
 * sync fills in. The synced tier decides how many slots of each grid are live, the slot classes
 * ask the menu about liveness and visibility, and layout moves grid slots when the scroll row
 * changes. Shift-click routing in quickMoveStack relies on the index constants matching the order
 * in which the constructor adds slots.
 */
package com.vallevan.colossalfurnace.menu;

import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.block.BonusUpgradeHandler;
import com.vallevan.colossalfurnace.block.ColossalFurnaceCoreBlockEntity;
import com.vallevan.colossalfurnace.block.LockableUpgradeHandler;
import com.vallevan.colossalfurnace.block.OneItemSlotHandler;
import com.vallevan.colossalfurnace.tier.Tier;

import java.util.Optional;

import net.commoble.jumbofurnace.JumboFurnaceUtils;
import net.commoble.jumbofurnace.jumbo_furnace.JumboFurnaceCoreBlockEntity;
import net.commoble.jumbofurnace.jumbo_furnace.JumboFurnaceFuelSlot;
import net.commoble.jumbofurnace.jumbo_furnace.JumboFurnaceOutputSlot;
import net.commoble.jumbofurnace.jumbo_furnace.UninsertableItemStackHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class ColossalFurnaceMenu extends AbstractContainerMenu {
    public static final String TITLE = "container.colossalfurnace.colossal_furnace";
    public static final String TITLE_TIER = "container.colossalfurnace.colossal_furnace_tier";

    /**
     * These are the screen size and the GUI-relative pixel positions of each slot group, bar and
     * scroll track; SLOT is the step between neighbouring slots.
     */
    public static final int WIDTH = 380;
    public static final int HEIGHT = 252;
    public static final int SLOT = 18;
    public static final int COLUMNS = 9;

    public static final int INPUT_X = 12;
    public static final int INPUT_Y = 20;
    public static final int OUTPUT_X = 204;
    public static final int OUTPUT_Y = 20;
    public static final int ARROW_X = 181;
    public static final int ARROW_Y = 39;
    public static final int FUEL_X = 12;
    public static final int FUEL_Y = 104;
    public static final int FLAME_X = 184;
    public static final int FLAME_Y = 115;

    public static final int UPGRADE_X = 236;
    public static final int UPGRADE_Y = 114;
    public static final int HEART_X = 318;
    public static final int HEART_Y = 114;
    public static final int GROWTH_BAR_X = 300;
    public static final int GROWTH_BAR_Y = 149;
    public static final int GROWTH_BAR_W = 52;
    public static final int GROWTH_BAR_H = 5;
    public static final int BONUS_X = 290;
    public static final int BONUS_Y = 184;

    public static final int INPUT_SCROLL_X = 176;
    public static final int FUEL_SCROLL_X = 178;
    public static final int OUTPUT_SCROLL_X = 368;
    public static final int SCROLL_W = 4;
    public static final int SCROLL_THUMB_H = 15;

    public static final int TANK_X = 47;
    public static final int TANK_Y = 172;
    public static final int TANK_W = 16;
    public static final int TANK_H = 64;

    public static final int PLAYER_X = 109;
    public static final int PLAYER_Y = 166;
    public static final int HOTBAR_Y = 224;


    /**
     * These are full grid sizes: 135 and 90 slots are 15 and 10 rows of nine, and only INPUT_ROWS,
     * FUEL_ROWS or OUTPUT_ROWS rows show at once.
     */
    public static final int INPUT_SLOTS = 135;
    public static final int FUEL_SLOTS = 90;
    public static final int OUTPUT_SLOTS = 135;
    public static final int INPUT_ROWS = 3;
    public static final int FUEL_ROWS = 2;
    public static final int OUTPUT_ROWS = 3;
    /**
     * The indices follow the constructor's addSlot order: input 0 to 134, fuel 135 to 224, output
     * 225 to 359, upgrade 360, heart 361, bonus 362 to 365, hotbar 366 to 374 and backpack 375 to
     * 401, with END_PLAYER = 402 as an exclusive bound.
     */
    public static final int FIRST_INPUT = 0;
    public static final int FIRST_FUEL = FIRST_INPUT + INPUT_SLOTS;
    public static final int FIRST_OUTPUT = FIRST_FUEL + FUEL_SLOTS;
    public static final int UPGRADE_SLOT = FIRST_OUTPUT + OUTPUT_SLOTS;
    public static final int HEART_SLOT = UPGRADE_SLOT + 1;
    public static final int BONUS_SLOTS = 4;
    public static final int FIRST_BONUS = HEART_SLOT + 1;
    public static final int FIRST_PLAYER = FIRST_BONUS + BONUS_SLOTS;
    public static final int FIRST_HOTBAR = FIRST_PLAYER;
    public static final int FIRST_BACKPACK = FIRST_HOTBAR + COLUMNS;
    public static final int END_PLAYER = FIRST_BACKPACK + (COLUMNS * 3);

    /**
     * Each grid is tied to its first menu index, its full slot count, its top-left position, the
     * number of rows it shows and the x of its scroll bar.
     */
    public enum Grid {
        INPUT(FIRST_INPUT, INPUT_SLOTS, INPUT_X, INPUT_Y, INPUT_ROWS, INPUT_SCROLL_X),
        FUEL(FIRST_FUEL, FUEL_SLOTS, FUEL_X, FUEL_Y, FUEL_ROWS, FUEL_SCROLL_X),
        OUTPUT(FIRST_OUTPUT, OUTPUT_SLOTS, OUTPUT_X, OUTPUT_Y, OUTPUT_ROWS, OUTPUT_SCROLL_X);

        public final int firstSlot;
        public final int slots;
        public final int x;
        public final int y;
        public final int rows;
        public final int scrollX;

        Grid(int firstSlot, int slots, int x, int y, int rows, int scrollX) {
            this.firstSlot = firstSlot;
            this.slots = slots;
            this.x = x;
            this.y = y;
            this.rows = rows;
            this.scrollX = scrollX;
        }

        /**
         * Returns the slot count the tier unlocks for this grid; the menu's live(Grid) caps it at
         * the grid's size.
         */
        public int live(Tier tier) {
            return switch (this) {
                case INPUT -> tier.inputSlots;
                case FUEL -> tier.fuelSlots;
                case OUTPUT -> tier.outputSlots;
            };
        }
    }

    /**
     * The three grid slot classes implement this, so code holding a plain Slot can find its grid
     * and position, as canTakeItemForPickAll does.
     */
    public interface GridSlot {
        Grid grid();

        int gridIndex();
    }

    /**
     * Ties stillValid to the level and position the menu was opened from.
     */
    private final ContainerLevelAccess access;
    /**
     * On the server this is a ColossalSyncData reading the core; on the client it is the
     * SimpleContainerData that sync fills. The getters below and the tier used for layout all read
     * from it.
     */
    private final ContainerData data;
    /**
     * Present only in the server menu, so quickMoveStack can tell the core its input or fuel
     * changed; empty on the client.
     */
    private final Optional<ColossalFurnaceCoreBlockEntity> serverCore;
    /**
     * Holds the top visible row of each grid, indexed by Grid ordinal. It lives only in this menu
     * instance, never goes through data, and can exceed the current maximum until scrollRow clamps
     * it.
     */
    private final int[] scrollRow = new int[Grid.values().length];

    public static ColossalFurnaceMenu createClientMenu(int windowId, Inventory playerInventory) {
        // The one-element array lets the upgrade handler's lock check, which asks whether any
        // bonus slot is filled, reach the bonus handler built after it. The bonus handler's own
        // check asks whether the upgrade slot holds a Tier 5 upgrade.
        BonusUpgradeHandler[] bonus = new BonusUpgradeHandler[1];
        LockableUpgradeHandler upgrade = new LockableUpgradeHandler(
            () -> bonus[0].anyFilled(),
            () -> {
            });
        bonus[0] = new BonusUpgradeHandler(() -> Tier.forUpgrade(upgrade.getStackInSlot(0)) == Tier.TIER_5, () -> {
        });
        // The client menu gets its own handlers, filled by slot sync, with no-op change callbacks.
        // It also gets ColossalSyncData.COUNT data slots.
        return new ColossalFurnaceMenu(
            windowId,
            playerInventory,
            BlockPos.ZERO,
            new ItemStackHandler(INPUT_SLOTS),
            new ItemStackHandler(FUEL_SLOTS),
            new UninsertableItemStackHandler(OUTPUT_SLOTS),
            upgrade,
            bonus[0],
            new OneItemSlotHandler(ModContent.HEART_TAG, () -> {
            }),
            new SimpleContainerData(ColossalSyncData.COUNT),
            Optional.empty());
    }

    /**
     * The menu works directly on the core's handlers, so slot edits land in the block entity;
     * activationPos is where the player opened the menu and is what stillValid checks.
     */
    public static MenuProvider serverMenuProvider(ColossalFurnaceCoreBlockEntity core, BlockPos activationPos) {
        return new SimpleMenuProvider(
            (windowId, playerInventory, player) -> new ColossalFurnaceMenu(
                windowId,
                playerInventory,
                activationPos,
                core.input,
                core.fuel,
                core.output,
                core.upgrade,
                core.bonus,
                core.heart,
                new ColossalSyncData(core),
                Optional.of(core)),
            Component.translatable(TITLE));
    }

    protected ColossalFurnaceMenu(
        int windowId,
        Inventory playerInventory,
        BlockPos activationPos,
        IItemHandler input,
        IItemHandler fuel,
        IItemHandler output,
        LockableUpgradeHandler upgrade,
        BonusUpgradeHandler bonus,
        IItemHandler heart,
        ContainerData data,
        Optional<ColossalFurnaceCoreBlockEntity> serverCore) {
        super(ModContent.MENU.get(), windowId);
        Player player = playerInventory.player;
        this.access = ContainerLevelAccess.create(player.level(), activationPos);
        this.data = data;
        this.serverCore = serverCore;

        // Slots must be added in exactly this order, because the index constants, quickMoveStack
        // and getSlot(UPGRADE_SLOT) all assume it. All 135, 90 and 135 grid slots are added
        // whatever the tier, and isLive gates them afterwards.
        for (int i = 0; i < INPUT_SLOTS; i++) {
            this.addSlot(new InputSlot(input, i));
        }
        for (int i = 0; i < FUEL_SLOTS; i++) {
            this.addSlot(new FuelSlot(fuel, i));
        }
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            this.addSlot(new OutputSlot(player, output, i));
        }
        // This must run after all three grids are added, since layout looks slots up by menu
        // index, and after data is set, since layout reads the tier through it.
        for (Grid grid : Grid.values()) {
            this.layout(grid);
        }
        this.addSlot(new UpgradeSlot(upgrade, UPGRADE_X, UPGRADE_Y));
        this.addSlot(new SlotItemHandler(heart, 0, HEART_X, HEART_Y));
        for (int i = 0; i < BONUS_SLOTS; i++) {
            this.addSlot(new BonusSlot(bonus, i, BONUS_X + (i * SLOT), BONUS_Y));
        }

        // The hotbar uses inventory indices 0 to 8 and comes before the backpack, which uses 9 to
        // 35, so FIRST_HOTBAR equals FIRST_PLAYER.
        for (int slot = 0; slot < COLUMNS; slot++) {
            this.addSlot(new Slot(playerInventory, slot, PLAYER_X + slot * SLOT, HOTBAR_Y));
        }
        for (int row = 0; row < 3; ++row) {
            for (int slot = 0; slot < COLUMNS; ++slot) {
                this.addSlot(new Slot(
                    playerInventory,
                    COLUMNS + (row * COLUMNS) + slot,
                    PLAYER_X + slot * SLOT,
                    PLAYER_Y + row * SLOT));
            }
        }
        // Registers the data slots for syncing; on the client, this is what fills the
        // SimpleContainerData that the getters read.
        this.addDataSlots(data);
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(this.access, player, ModContent.COLOSSAL_FURNACE_BLOCK.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot sourceSlot = this.slots.get(index);
        if (sourceSlot == null || !sourceSlot.hasItem()) {
            return ItemStack.EMPTY;
        }
        // Blocks shift-clicks out of a locked upgrade slot and out of grid slots beyond the live
        // range.
        if (!sourceSlot.mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        ItemStack stackInSlot = sourceSlot.getItem();
        ItemStack original = stackInSlot.copy();
        // Furnace-side slots empty into the player inventory, filling from the last backpack slot
        // backwards; if nothing fits, the click does nothing.
        if (index < FIRST_PLAYER) {
            if (!this.moveItemStackTo(stackInSlot, FIRST_HOTBAR, END_PLAYER, true)) {
                return ItemStack.EMPTY;
            }
            // Output slots 225 to 359 report the amount taken through onQuickCraft, as vanilla
            // result slots do.
            if (index >= FIRST_OUTPUT && index < UPGRADE_SLOT) {
                sourceSlot.onQuickCraft(stackInSlot, original);
            }
        } else {
            // From the player inventory, the || chain stops at the first target that takes
            // anything: the upgrade slot, then the bonus slots, then the heart.
            boolean moved = this.moveItemStackTo(stackInSlot, UPGRADE_SLOT, HEART_SLOT, false)
                || this.moveItemStackTo(stackInSlot, FIRST_BONUS, FIRST_PLAYER, false)
                || this.moveItemStackTo(stackInSlot, HEART_SLOT, FIRST_BONUS, false);
            // Input and fuel are tried afterwards, each limited to live slots, so a stack that
            // both smelts and burns can split, and whatever input can't hold goes on to fuel. Each
            // move that succeeds tells the server core which inventory changed.
            if (JumboFurnaceUtils.canBeJumboFurnaceInput(stackInSlot.getItem(), player.level())
                && this.moveItemStackTo(stackInSlot, FIRST_INPUT, FIRST_INPUT + live(Grid.INPUT), false)) {
                moved = true;
                this.serverCore.ifPresent(JumboFurnaceCoreBlockEntity::markInputInventoryChanged);
            }
            if (!stackInSlot.isEmpty() && JumboFurnaceUtils.getJumboSmeltingBurnTime(stackInSlot) > 0
                && this.moveItemStackTo(stackInSlot, FIRST_FUEL, FIRST_FUEL + live(Grid.FUEL), false)) {
                moved = true;
                this.serverCore.ifPresent(JumboFurnaceCoreBlockEntity::markFuelInventoryChanged);
            }
            // If nothing went into the furnace, the shift-click swaps within the player inventory
            // instead: hotbar slots 366 to 374 go to the backpack, and backpack slots go to the
            // hotbar.
            if (!moved) {
                if (index < FIRST_BACKPACK) {
                    if (!this.moveItemStackTo(stackInSlot, FIRST_BACKPACK, END_PLAYER, false)) {
                        return ItemStack.EMPTY;
                    }
                } else if (!this.moveItemStackTo(stackInSlot, FIRST_HOTBAR, FIRST_BACKPACK, false)) {
                    return ItemStack.EMPTY;
                }
            }
        }

        if (stackInSlot.isEmpty()) {
            sourceSlot.set(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }
        // An unchanged count means nothing moved. Returning EMPTY ends the caller's loop, which
        // repeats the move while a matching non-empty stack comes back.
        if (stackInSlot.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        sourceSlot.onTake(player, stackInSlot);
        return original;
    }

    @Override // double-click collecting skips the upgrade, bonus and inactive grid slots
    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
        // Non-grid slots pass the middle test; grid slots must also lie within the live range.
        return !(slot instanceof UpgradeSlot)
            && !(slot instanceof BonusSlot)
            && (!(slot instanceof GridSlot grid) || this.isLive(grid.grid(), grid.gridIndex()))
            && super.canTakeItemForPickAll(carried, slot);
    }

    /**
     * A tier count above the grid's size is capped, so at most 135 input slots are live.
     */
    public int live(Grid grid) {
        return Math.min(grid.slots, grid.live(this.tier()));
    }

    public boolean isLive(Grid grid, int index) {
        return index < this.live(grid);
    }

    /**
     * This is ceiling division by nine: 20 live slots give (20 + 8) / 9 = 3 rows, and 18 give 2.
     */
    public int liveRows(Grid grid) {
        return (this.live(grid) + COLUMNS - 1) / COLUMNS;
    }

    /**
     * Example: 135 live input slots make 15 rows with 3 visible, so the top row can go up to 12; a
     * grid whose live rows all fit gives 0.
     */
    public int maxScroll(Grid grid) {
        return Math.max(0, this.liveRows(grid) - grid.rows);
    }

    /**
     * The stored row is clamped on read, because the tier, and maxScroll with it, can drop after
     * the row was stored.
     */
    public int scrollRow(Grid grid) {
        return Math.min(this.scrollRow[grid.ordinal()], this.maxScroll(grid));
    }

    /**
     * Out-of-range rows are clamped into 0 to maxScroll, and slots are moved only when the row
     * actually changes.
     */
    public void scrollTo(Grid grid, int row) {
        int clamped = Math.max(0, Math.min(row, this.maxScroll(grid)));
        if (clamped != this.scrollRow[grid.ordinal()]) {
            this.scrollRow[grid.ordinal()] = clamped;
            this.layout(grid);
        }
    }

    /**
     * Writes the clamped rows back and moves every grid's slots. This is needed after a tier
     * change, since otherwise only scrollTo and the constructor redo the layout.
     */
    public void refreshLayout() {
        for (Grid grid : Grid.values()) {
            this.scrollRow[grid.ordinal()] = this.scrollRow(grid);
            this.layout(grid);
        }
    }

    /**
     * Example at scroll row 2: index 40 is row 4 - 2 = 2 and shows if live, while index 5 is row
     * -2 and stays hidden.
     */
    public boolean isShown(Grid grid, int index) {
        int row = index / COLUMNS - this.scrollRow(grid);
        return this.isLive(grid, index) && row >= 0 && row < grid.rows;
    }

    /**
     * Places every slot of the grid, live or not, by its column and by its row relative to the
     * scroll position.
     */
    private void layout(Grid grid) {
        int first = this.scrollRow(grid);
        for (int i = 0; i < grid.slots; i++) {
            Slot slot = this.slots.get(grid.firstSlot + i);
            int row = i / COLUMNS - first;
            // Rows above the view clamp to -1 and rows below it clamp to grid.rows, so hidden
            // slots sit one row outside the window. Example: with INPUT scrolled to 2, index 5 is
            // row -2, which gives y = 20 - 18 = 2.
            int shown = Math.max(-1, Math.min(row, grid.rows));
            slot.x = grid.x + (i % COLUMNS) * SLOT;
            slot.y = grid.y + shown * SLOT;
        }
    }

    /**
     * This class is an inner class so each check sees this menu's current tier and scroll row; the
     * handler index doubles as the grid index.
     */
    public class InputSlot extends SlotItemHandler implements GridSlot {
        public InputSlot(IItemHandler handler, int index) {
            // Layout replaces this origin as soon as the constructor runs it.
            super(handler, index, INPUT_X, INPUT_Y);
        }

        @Override
        public Grid grid() {
            return Grid.INPUT;
        }

        @Override
        public int gridIndex() {
            return this.getSlotIndex();
        }

        @Override // only live slots scrolled into view are shown
        public boolean isActive() {
            return ColossalFurnaceMenu.this.isShown(Grid.INPUT, this.getSlotIndex());
        }

        // refuse writes into any slot outside the tier's live range
        @Override
        public boolean mayPlace(ItemStack stack) {
            return ColossalFurnaceMenu.this.isLive(Grid.INPUT, this.getSlotIndex()) && super.mayPlace(stack);
        }

        /**
         * Items left in slots beyond the live range can't be taken out through this slot.
         */
        @Override
        public boolean mayPickup(Player player) {
            return ColossalFurnaceMenu.this.isLive(Grid.INPUT, this.getSlotIndex()) && super.mayPickup(player);
        }
    }

    /**
     * Applies the same liveness and visibility checks as InputSlot, to the fuel grid, ahead of the
     * parent fuel slot's own rules.
     */
    public class FuelSlot extends JumboFurnaceFuelSlot implements GridSlot {
        public FuelSlot(IItemHandler handler, int index) {
            super(handler, index, FUEL_X, FUEL_Y);
        }

        @Override
        public Grid grid() {
            return Grid.FUEL;
        }

        @Override
        public int gridIndex() {
            return this.getSlotIndex();
        }

        @Override
        public boolean isActive() {
            return ColossalFurnaceMenu.this.isShown(Grid.FUEL, this.getSlotIndex());
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return ColossalFurnaceMenu.this.isLive(Grid.FUEL, this.getSlotIndex()) && super.mayPlace(stack);
        }

        @Override
        public boolean mayPickup(Player player) {
            return ColossalFurnaceMenu.this.isLive(Grid.FUEL, this.getSlotIndex()) && super.mayPickup(player);
        }
    }

    /**
     * Applies the same checks to the output grid; mayPlace and mayPickup test liveness before the
     * parent output slot's rules.
     */
    public class OutputSlot extends JumboFurnaceOutputSlot implements GridSlot {
        public OutputSlot(Player player, IItemHandler handler, int index) {
            super(player, handler, index, OUTPUT_X, OUTPUT_Y);
        }

        @Override
        public Grid grid() {
            return Grid.OUTPUT;
        }

        @Override
        public int gridIndex() {
            return this.getSlotIndex();
        }

        @Override
        public boolean isActive() {
            return ColossalFurnaceMenu.this.isShown(Grid.OUTPUT, this.getSlotIndex());
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return ColossalFurnaceMenu.this.isLive(Grid.OUTPUT, this.getSlotIndex()) && super.mayPlace(stack);
        }

        @Override
        public boolean mayPickup(Player player) {
            return ColossalFurnaceMenu.this.isLive(Grid.OUTPUT, this.getSlotIndex()) && super.mayPickup(player);
        }
    }

    // client-side reads of the ContainerData synced from the server block entity
    public boolean isBurning() {
        return this.data.get(ColossalSyncData.BURN_FRACTION) > 0;
    }

    // remaining burn time as a fraction of the last fuel's burn value, scaled 0..1000
    public int burnFraction() {
        return this.data.get(ColossalSyncData.BURN_FRACTION);
    }

    public int recipesInFlight() {
        return this.data.get(ColossalSyncData.RECIPES);
    }

    public int maxRecipes() {
        return this.data.get(ColossalSyncData.MAX_RECIPES);
    }

    // best batch progress, scaled 0..1000
    public int progress() {
        return this.data.get(ColossalSyncData.PROGRESS);
    }

    public Tier tier() {
        // The tier travels as its number in a data slot and becomes a Tier again here; live
        // counts, scrolling and layout all go through this.
        return Tier.byNumber(this.data.get(ColossalSyncData.TIER));
    }

    public boolean isOverheated() {
        return this.data.get(ColossalSyncData.OVERHEATED) != 0;
    }

    // the bonus grid opens only beneath a Tier 5 upgrade
    public boolean bonusOpen() {
        // Reads the upgrade slot's synced item, not a data slot.
        return Tier.forUpgrade(this.getSlot(UPGRADE_SLOT).getItem()) == Tier.TIER_5;
    }

    // any filled bonus slot locks the installed upgrade
    public boolean upgradeLocked() {
        // Reads the bonus slots' synced contents, matching the lock check that createClientMenu
        // gives the client's upgrade handler.
        for (int i = 0; i < BONUS_SLOTS; i++) {
            if (this.getSlot(FIRST_BONUS + i).hasItem()) {
                return true;
            }
        }
        return false;
    }

    public int tankAmount() {
        // Data slots carry 16-bit values, so the amount is sent as low and high halves and
        // ColossalSyncData.join puts them back together.
        return ColossalSyncData.join(this.data.get(ColossalSyncData.TANK_LO), this.data.get(ColossalSyncData.TANK_HI));
    }

    public int tankCapacity() {
        return ColossalSyncData.join(this.data.get(ColossalSyncData.TANK_CAPACITY_LO), this.data.get(ColossalSyncData.TANK_CAPACITY_HI));
    }

    public boolean hasTank() {
        // Either value being positive counts, so fluid left in a tank with zero reported capacity
        // still shows.
        return this.tankCapacity() > 0 || this.tankAmount() > 0;
    }

    // 0..1000 growth progress of the heart, or -1 when no heart is slotted
    public int heartGrowth() {
        // The short cast reads the low 16 bits as signed, so 65535 comes back as -1, the no-heart
        // value.
        return (short) this.data.get(ColossalSyncData.HEART);
    }

    // the upgrade slot can't be changed while its handler is locked
    public static class UpgradeSlot extends SlotItemHandler {
        /**
         * A typed reference to the same handler passed to super, kept for the isLocked checks.
         */
        private final LockableUpgradeHandler upgrade;

        public UpgradeSlot(LockableUpgradeHandler upgrade, int x, int y) {
            super(upgrade, 0, x, y);
            this.upgrade = upgrade;
        }

        @Override
        public boolean mayPickup(Player player) {
            return !this.upgrade.isLocked() && super.mayPickup(player);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return !this.upgrade.isLocked() && super.mayPlace(stack);
        }
    }

    // bonus slots are hidden while the bonus grid is closed,
    // unless they still hold an item
    public static class BonusSlot extends SlotItemHandler {
        /**
         * A typed reference to the same handler passed to super, used for isOpen and the per-slot
         * validity check.
         */
        private final BonusUpgradeHandler bonus;

        public BonusSlot(BonusUpgradeHandler bonus, int index, int x, int y) {
            super(bonus, index, x, y);
            this.bonus = bonus;
        }

        @Override
        public boolean isActive() {
            return this.bonus.isOpen() || this.hasItem();
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Validity comes only from the bonus handler for this slot index, without the parent
            // SlotItemHandler check.
            return this.bonus.isItemValid(this.getSlotIndex(), stack);
        }
    }
}
