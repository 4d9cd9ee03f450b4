package com.vallevan.colossalfurnace.gametest;

import com.vallevan.colossalfurnace.block.ColossalFurnaceCoreBlockEntity;
import com.vallevan.colossalfurnace.menu.ColossalFurnaceMenu;
import com.vallevan.colossalfurnace.tier.Tier;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * In-world checks for the scrolling menu: the real menu object, real slots, and the real shift-click
 * / double-click / drag paths. Frozen slots are not shown, do not take from the player, and may not
 * be placed into.
 */
@GameTestHolder("colossalfurnace")
@PrefixGameTestTemplate(false)
public class ScrollMenuGameTests {
    /**
     * With template prefixing turned off this name is used as it is, not prefixed with the class
     * name.
     */
    private static final String EMPTY = "empty";

    private static ColossalFurnaceMenu menu(ColossalFurnaceCoreBlockEntity core, Player player) {
        return (ColossalFurnaceMenu) Tier20GameTests.openMenu(core, player);
    }

    private static Player player(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A cleared inventory means the hotbar and cursor checks see only the stacks each test
        // places.
        player.getInventory().clearContent();
        return player;
    }

    /** A Tier 5 core with its input and fuel slots full, plus items sitting in its frozen slots. */
    private static ColossalFurnaceCoreBlockEntity tier5WithFrozenItems(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
        core.upgrade.setStackInSlot(0, Tier20GameTests.upgrade(Tier.TIER_5));
        // Filling all 27 live input and 18 live fuel slots with other full stacks leaves no live
        // room for raw iron or coal, so a shift-click that moves anything must have used a frozen
        // slot.
        for (int i = 0; i < 27; i++) core.input.setStackInSlot(i, new ItemStack(Items.DIAMOND, 64));
        for (int i = 0; i < 18; i++) core.fuel.setStackInSlot(i, new ItemStack(Items.BLAZE_ROD, 64));
        // Index 27 is the first input slot past Tier 5's 27, index 18 the first fuel past its 18,
        // and output index 100 is treated as frozen too.
        core.input.setStackInSlot(27, new ItemStack(Items.RAW_IRON, 10));  // frozen input 28
        core.fuel.setStackInSlot(18, new ItemStack(Items.COAL, 10));       // frozen fuel 19
        core.output.setStackInSlot(100, new ItemStack(Items.IRON_INGOT, 10)); // frozen output 101
        return core;
    }

    private static void assertFrozenUntouched(GameTestHelper helper, ColossalFurnaceCoreBlockEntity core,
                                              String after) {
        // ItemStack.matches compares item, count and components, so a partial take or a swap for a
        // different item also fails.
        helper.assertTrue(ItemStack.matches(core.input.getStackInSlot(27), new ItemStack(Items.RAW_IRON, 10)),
                "frozen input slot 28 after " + after + ": " + core.input.getStackInSlot(27));
        helper.assertTrue(ItemStack.matches(core.fuel.getStackInSlot(18), new ItemStack(Items.COAL, 10)),
                "frozen fuel slot 19 after " + after + ": " + core.fuel.getStackInSlot(18));
        helper.assertTrue(ItemStack.matches(core.output.getStackInSlot(100), new ItemStack(Items.IRON_INGOT, 10)),
                "frozen output slot 101 after " + after + ": " + core.output.getStackInSlot(100));
    }

    // ==== the menu shape is a locked contract ===============================

    /** 135 input + 90 fuel + 135 output, then the player inventory from slot 366; 402 in all. */
    @GameTest(template = EMPTY)
    public static void menu_has_every_slot(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
        Player player = player(helper);
        ColossalFurnaceMenu menu = menu(core, player);

        helper.assertValueEqual(menu.slots.size(), 402, "menu slots");
        helper.assertTrue(menu.getSlot(365).container != player.getInventory() && menu.getSlot(366).container == player.getInventory(),
                "first player slot");
        helper.assertTrue(menu.getSlot(134).getItem() == core.input.getStackInSlot(134),
                "input slot 135 wired");
        helper.assertTrue(menu.getSlot(359) instanceof ColossalFurnaceMenu.OutputSlot,
                "output slot 135");
        helper.succeed();
    }

    // ==== shift-click: frozen slots neither take nor provide ================

    @GameTest(template = EMPTY)
    public static void shift_click_never_touches_frozen_slots(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = tier5WithFrozenItems(helper);
        Player player = player(helper);
        ColossalFurnaceMenu menu = menu(core, player);

        // IN: shift-clicking items never puts them into a frozen slot.
        player.getInventory().setItem(0, new ItemStack(Items.RAW_IRON, 32));
        player.getInventory().setItem(1, new ItemStack(Items.COAL, 32));
        menu.quickMoveStack(player, 366);  // player slot 1
        menu.quickMoveStack(player, 367);  // player slot 2
        assertFrozenUntouched(helper, core, "shift-click in");

        // OUT: nothing can be shift-clicked out of a frozen slot.
        for (int index : new int[] {27, 153, 325}) {
            menu.clicked(index, 0, ClickType.QUICK_MOVE, player);
            // The click above runs the full QUICK_MOVE path; this also checks the direct call
            // returns nothing.
            helper.assertTrue(menu.quickMoveStack(player, index).isEmpty(),
                    "quickMoveStack took from frozen slot " + index);
        }
        assertFrozenUntouched(helper, core, "shift-click out");
        helper.succeed();
    }

    // ==== double-click collect never touches frozen slots ===================

    @GameTest(template = EMPTY)
    public static void double_click_never_touches_frozen_slots(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = tier5WithFrozenItems(helper);
        Player player = player(helper);
        ColossalFurnaceMenu menu = menu(core, player);

        // Carrying a matching stack must not scoop anything out of a frozen slot.
        for (ItemStack carried : new ItemStack[] {
                new ItemStack(Items.RAW_IRON), new ItemStack(Items.COAL), new ItemStack(Items.IRON_INGOT)}) {
            menu.setCarried(carried);
            // Slot 375 is a player slot. The player inventory was cleared and the live input and
            // fuel slots hold only diamonds and blaze rods, so the frozen slots are the only other
            // source of each carried item; a cursor count above 1 means something was scooped from
            // one.
            menu.clicked(375, 0, ClickType.PICKUP_ALL, player);
            helper.assertValueEqual(menu.getCarried().getCount(), 1,
                    "collected into the cursor (" + carried.getItem() + ")");
        }
        menu.setCarried(ItemStack.EMPTY);
        assertFrozenUntouched(helper, core, "double-click");
        helper.succeed();
    }

    // ==== every click action is a no-op on a frozen slot ====================

    @GameTest(template = EMPTY)
    public static void clicks_on_frozen_slots_do_nothing(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = tier5WithFrozenItems(helper);
        Player player = player(helper);
        ColossalFurnaceMenu menu = menu(core, player);

        // Frozen slots are not active: not shown, and no action can reach them.
        int[] frozen = {27, 153, 325};  // input 28, fuel 19, output 101
        for (int index : frozen) {
            Slot slot = menu.getSlot(index);
            helper.assertFalse(slot.isActive(), "frozen slot " + index + " shown");
            menu.clicked(index, 0, ClickType.PICKUP, player);
            menu.clicked(index, 1, ClickType.PICKUP, player);
            helper.assertTrue(menu.getCarried().isEmpty(), "picked up from frozen slot " + index);
            // With SWAP the button is the hotbar slot, so button 0 would pull into player
            // inventory slot 0, which is checked empty below.
            menu.clicked(index, 0, ClickType.SWAP, player);
            menu.clicked(index, 0, ClickType.THROW, player);
            menu.clicked(index, 1, ClickType.THROW, player);
        }
        assertFrozenUntouched(helper, core, "clicks");
        helper.assertTrue(player.getInventory().getItem(0).isEmpty(),
                "number key took from a frozen slot");

        // IN: the player cannot place anything INTO a frozen slot — by clicking,
        //     hotbar swap, or drag-spreading.
        menu.setCarried(new ItemStack(Items.RAW_IRON, 5));
        menu.clicked(frozen[0], 0, ClickType.PICKUP, player);
        menu.clicked(frozen[0], 1, ClickType.PICKUP, player);
        helper.assertValueEqual(menu.getCarried().getCount(), 5, "placed into a frozen input slot");

        // Even an *empty* frozen slot refuses.
        menu.setCarried(new ItemStack(Items.COAL, 5));
        // frozen[1] + 1 is menu index 154, fuel slot 20: empty, and past Tier 5's 18 fuel slots.
        menu.clicked(frozen[1] + 1, 0, ClickType.PICKUP, player);  // frozen fuel slot 20, empty
        helper.assertValueEqual(menu.getCarried().getCount(), 5, "placed into an empty frozen fuel slot");
        helper.assertTrue(core.fuel.getStackInSlot(19).isEmpty(), "frozen fuel slot 20 filled");

        player.getInventory().setItem(3, new ItemStack(Items.COAL, 7));
        // Menu index 165 is 135 input slots plus fuel index 30. Button 3 swaps with hotbar slot 3,
        // which holds the 7 coal.
        menu.clicked(165, 3, ClickType.SWAP, player);  // fuel slot 31
        helper.assertTrue(core.fuel.getStackInSlot(30).isEmpty(), "number key put coal in frozen fuel slot 31");
        helper.assertValueEqual(player.getInventory().getItem(3).getCount(), 7, "coal left in the hotbar");

        menu.setCarried(new ItemStack(Items.RAW_IRON, 4));
        // -999 is the menu's outside-the-slots index, which the start and end stages of a drag
        // use; only the middle stage names a slot.
        menu.clicked(-999, QuickcraftAction.START_LEFT, ClickType.QUICK_CRAFT, player);
        // frozen[0] + 1 is menu index 28, input slot 29, which is empty and also frozen at Tier 5.
        menu.clicked(frozen[0] + 1, QuickcraftAction.ADD_LEFT, ClickType.QUICK_CRAFT, player);
        menu.clicked(-999, QuickcraftAction.END_LEFT, ClickType.QUICK_CRAFT, player);
        helper.assertTrue(core.input.getStackInSlot(28).isEmpty(), "drag-spread into frozen input slot 29");
        menu.setCarried(ItemStack.EMPTY);

        assertFrozenUntouched(helper, core, "placing");
        helper.succeed();
    }

    /**
     * Quickcraft masks pack the drag stage (0 start, 1 add, 2 end) with the drag type; type 0 is
     * the left-button even split.
     */
    private static final class QuickcraftAction {
        static final int START_LEFT = AbstractContainerMenu.getQuickcraftMask(0, 0);
        static final int ADD_LEFT = AbstractContainerMenu.getQuickcraftMask(1, 0);
        static final int END_LEFT = AbstractContainerMenu.getQuickcraftMask(2, 0);
    }

    // ==== Tier 20: the formerly frozen slots are live =======================

    @GameTest(template = EMPTY)
    public static void tier20_extra_slots_are_live_in_the_menu(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = tier5WithFrozenItems(helper);
        // Filling all four bonus slots on top of the Tier 5 upgrade is what reaches Tier 20.
        for (int i = 0; i < 4; i++) {
            core.bonus.setStackInSlot(i, Tier20GameTests.upgrade(Tier.BONUS_TIERS.get(i)));
        }
        helper.assertTrue(core.currentTier() == Tier.TIER_20, "Tier 20");

        Player player = player(helper);
        ColossalFurnaceMenu menu = menu(core, player);

        // Shift-click stacks onto input slot 28 now.
        player.getInventory().setItem(0, new ItemStack(Items.RAW_IRON, 32));
        menu.quickMoveStack(player, 366);
        // 10 raw iron already in the slot plus the 32 shift-clicked in gives 42.
        helper.assertValueEqual(core.input.getStackInSlot(27).getCount(), 42,
                "raw iron stacked onto slot 28 at Tier 20");

        // Shift-click output collects slot 101.
        menu.clicked(325, 0, ClickType.QUICK_MOVE, player);
        helper.assertTrue(core.output.getStackInSlot(100).isEmpty(),
                "output slot 101 shift-clicked out at Tier 20");
        helper.succeed();
    }

    // ==== the scroll window ==================================================

    @GameTest(template = EMPTY)
    public static void scroll_window(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
        core.upgrade.setStackInSlot(0, Tier20GameTests.upgrade(Tier.TIER_5));
        ColossalFurnaceMenu menu = menu(core, player(helper));

        // Tier 5 fits in the window, so there is nothing to scroll.
        for (ColossalFurnaceMenu.Grid grid : ColossalFurnaceMenu.Grid.values()) {
            helper.assertValueEqual(menu.maxScroll(grid), 0, grid + " scrolls at Tier 5");
        }
        // Tier 5's max scroll is 0, so a request for row 5 clamps to 0.
        menu.scrollTo(ColossalFurnaceMenu.Grid.INPUT, 5);
        helper.assertValueEqual(menu.scrollRow(ColossalFurnaceMenu.Grid.INPUT), 0, "input scrolled at Tier 5");
        helper.assertTrue(menu.isShown(ColossalFurnaceMenu.Grid.INPUT, 26)
                        && !menu.isShown(ColossalFurnaceMenu.Grid.INPUT, 27),
                "Tier 5 shows input 1-27 only");

        // Tier 20 overflows: 15 input rows in a window of 3, 10 fuel rows in a window of 2.
        ColossalFurnaceCoreBlockEntity t20 = Tier20GameTests.tier20Core(helper);
        ColossalFurnaceMenu big = menu(t20, player(helper));
        // 135 input slots at 9 per row is 15 rows; with a 3-row window the top row can go from 0
        // to 12.
        helper.assertValueEqual(big.maxScroll(ColossalFurnaceMenu.Grid.INPUT), 12, "input rows to scroll (15 - 3)");
        // 90 fuel slots make 10 rows; with a 2-row window the top row goes from 0 to 8.
        helper.assertValueEqual(big.maxScroll(ColossalFurnaceMenu.Grid.FUEL), 8, "fuel rows to scroll (10 - 2)");
        helper.assertValueEqual(big.maxScroll(ColossalFurnaceMenu.Grid.OUTPUT), 12, "output rows to scroll");

        // Scroll the input grid to row 6: rows 6-8 (input slots 46-72) come up, rows 1-5 leave.
        big.scrollTo(ColossalFurnaceMenu.Grid.INPUT, 5);
        helper.assertTrue(!big.isShown(ColossalFurnaceMenu.Grid.INPUT, 0)
                        && big.isShown(ColossalFurnaceMenu.Grid.INPUT, 45)
                        && big.isShown(ColossalFurnaceMenu.Grid.INPUT, 71)
                        && !big.isShown(ColossalFurnaceMenu.Grid.INPUT, 72),
                "rows 6-8 shown");
        // The window's top-left sits on slot 46: column 0, first shown row.
        Slot row6 = big.getSlot(45);
        // A shown slot is moved to window coordinates, so the first shown row lands where row 1
        // sits when unscrolled.
        helper.assertTrue(row6.x == 12 && row6.y == 20, "input slot 46 at the window's top-left: "
                + row6.x + "," + row6.y);
        helper.assertTrue(row6.isActive() && !big.getSlot(0).isActive(), "isActive follows the window");

        // Scrolling past the end clamps to the last row: slot 135 is reachable.
        big.scrollTo(ColossalFurnaceMenu.Grid.INPUT, 99);
        // 99 clamps to the maximum of 12, showing rows 12 to 14, indices 108 to 134.
        helper.assertValueEqual(big.scrollRow(ColossalFurnaceMenu.Grid.INPUT), 12, "clamped to the last row");
        helper.assertTrue(big.isShown(ColossalFurnaceMenu.Grid.INPUT, 134), "input slot 135 reachable");

        // Losing Tier 20 drops the scroll back to the top.
        t20.bonus.setStackInSlot(0, ItemStack.EMPTY);
        // The layout is refreshed here so the lower tier's window is applied before the scroll and
        // visibility checks.
        big.refreshLayout();
        helper.assertValueEqual(big.scrollRow(ColossalFurnaceMenu.Grid.INPUT), 0, "scroll after losing Tier 20");
        helper.assertTrue(big.isShown(ColossalFurnaceMenu.Grid.INPUT, 0)
                        && !big.isShown(ColossalFurnaceMenu.Grid.INPUT, 134),
                "window after losing Tier 20");
        helper.succeed();
    }
}
