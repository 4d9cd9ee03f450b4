package com.vallevan.colossalfurnace.gametest;

import com.mojang.logging.LogUtils;
import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.block.ColossalFurnaceCoreBlockEntity;
import com.vallevan.colossalfurnace.item.UpgradeItem;
import com.vallevan.colossalfurnace.menu.ColossalFurnaceMenu;
import com.vallevan.colossalfurnace.menu.ColossalSyncData;
import com.vallevan.colossalfurnace.tier.Tier;
import com.vallevan.colossalfurnace.tier.TierStats;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import org.slf4j.Logger;

/**
 * The Tier 20 upgrade (Tier 5 + all four bonus upgrades): 8640 recipes at once in
 * 40 ticks over 135 slots, the bonus slots, the Tier 5 lock and what happens to the
 * extra slots when Tier 20 is lost.
 */
@GameTestHolder("colossalfurnace")
@PrefixGameTestTemplate(false)
public class Tier20GameTests {

	private static final String EMPTY = "empty";
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Any tier without its own case, TIER_1 and TIER_20 included, maps to the Tier 5 upgrade item.
	 */
	static ItemStack upgrade(Tier tier) {
		UpgradeItem item = switch (tier) {
			case TIER_2 -> (UpgradeItem) ModContent.TIER_2_UPGRADE.get();
			case TIER_3 -> (UpgradeItem) ModContent.TIER_3_UPGRADE.get();
			case TIER_4 -> (UpgradeItem) ModContent.TIER_4_UPGRADE.get();
			default -> (UpgradeItem) ModContent.TIER_5_UPGRADE.get();
		};
		return new ItemStack(item);
	}

	/** A formed furnace with the Tier 5 upgrade and all four bonus upgrades in it. */
	static ColossalFurnaceCoreBlockEntity tier20Core(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
		core.upgrade.setStackInSlot(0, upgrade(Tier.TIER_5));
		for (int i = 0; i < 4; i++) {
			core.bonus.setStackInSlot(i, upgrade(Tier.BONUS_TIERS.get(i)));
		}
		return core;
	}

	/** The server-side menu of a core. */
	static AbstractContainerMenu openMenu(ColossalFurnaceCoreBlockEntity core, Player player) {
		return ColossalFurnaceMenu.serverMenuProvider(core, core.getBlockPos())
				.createMenu(1, player.getInventory(), player);
	}

	// ------------------------------------------------------------ the tier itself

	/**
	 * Tier 20 happens when Tier 5 and all four bonus upgrades are in, and not before.
	 * It brings the Tier 20 stats, every slot view reports the new slot count, and the
	 * synced data carries the 20.
	 */
	@GameTest(template = EMPTY)
	public static void tier20_needs_tier5_and_all_four_bonus_upgrades(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
		core.upgrade.setStackInSlot(0, upgrade(Tier.TIER_5));

		for (int i = 0; i < 4; i++) {
			// Before each insert the core must still be Tier 5 with i bonus upgrades in, so each
			// partial count is checked.
			helper.assertTrue(core.currentTier() == Tier.TIER_5, "Tier 5 with " + i + " bonus upgrades, got " + core.currentTier());
			// insertItem, not setStackInSlot, so the handler's own insertion path is used.
			ItemStack left = core.bonus.insertItem(i, upgrade(Tier.BONUS_TIERS.get(i)), false);
			helper.assertTrue(left.isEmpty(), "bonus slot " + i + " refused its upgrade");
		}
		helper.assertTrue(core.currentTier() == Tier.TIER_20,
				"all four filled: got " + core.currentTier());

		TierStats s = core.currentStats();
		helper.assertValueEqual(s.maxRecipes(), 8640, "items at once");
		helper.assertValueEqual(s.cookTicks(), 40, "cook ticks");
		helper.assertTrue(s.itemsPerCoal() == 64.0, "items per coal " + s.itemsPerCoal());

		// At Tier 20 all 135 input/output and 90 fuel slots are live.
		helper.assertValueEqual(core.inputView.getSlots(), 3 * 45, "live input slots");
		// 3 × 45 = 135 input and output slots, and 2 × 45 = 90 fuel slots.
		helper.assertValueEqual(core.fuelView.getSlots(), 2 * 45, "live fuel slots");
		helper.assertValueEqual(core.outputView.getSlots(), 3 * 45, "live output slots");

		ColossalSyncData sync = new ColossalSyncData(core);
		helper.assertValueEqual(sync.get(ColossalSyncData.TIER), 20, "synced tier");
		helper.assertValueEqual(sync.get(ColossalSyncData.MAX_RECIPES), 8640, "synced items at once");

		helper.assertTrue(Tier.byNumber(20) == Tier.TIER_20, "byNumber(20)");

		// A part-grown upgrade in its bonus slot still counts.
		core.bonus.setStackInSlot(0, ColossalFurnaceGameTests.withGrowth(ModContent.TIER_2_UPGRADE.get(), 5000));
		helper.assertTrue(core.currentTier() == Tier.TIER_20, "part-grown Tier 2 in its bonus slot");

		// Any one missing and it is Tier 5 again.
		core.bonus.setStackInSlot(2, ItemStack.EMPTY);
		helper.assertTrue(core.currentTier() == Tier.TIER_5, "one missing: back to Tier 5");
		helper.succeed();
	}

	/**
	 * The server config has a tiers.tier20 section.
	 */
	@GameTest(template = EMPTY)
	public static void tier20_config_section(GameTestHelper helper) {
		helper.assertTrue(ModContent.SERVER_CONFIG.spec.getValues().contains(List.of("tiers", "tier20", "items_at_once")),
				"tiers.tier20.items_at_once in the server config");
		helper.assertTrue(ModContent.SERVER_CONFIG.spec.getValues().contains(List.of("tiers", "tier20", "cook_time_ticks")),
				"tiers.tier20.cook_time_ticks");
		helper.assertTrue(ModContent.SERVER_CONFIG.spec.getValues().contains(List.of("tiers", "tier20", "items_per_coal")),
				"tiers.tier20.items_per_coal");

		TierStats stats = Tier.TIER_20.stats();
		helper.assertValueEqual(stats.maxRecipes(), 8640, "default items at once");
		helper.succeed();
	}

	// ---------------------------------------------------------- the bonus slots

	/**
	 * Bonus slot N takes Tier N+2, and nothing else. The upgrade slot has to hold a
	 * Tier 5 first.
	 */
	@GameTest(template = EMPTY)
	public static void bonus_slots_take_only_their_own_upgrade(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);

		// Empty upgrade slot: the bonus slots are closed.
		helper.assertFalse(core.bonus.isItemValid(0, upgrade(Tier.TIER_2)), "bonus slot open with an empty upgrade slot");

		core.upgrade.setStackInSlot(0, upgrade(Tier.TIER_4));
		helper.assertFalse(core.bonus.isItemValid(2, upgrade(Tier.TIER_4)), "bonus slot open at Tier 4");

		core.upgrade.setStackInSlot(0, upgrade(Tier.TIER_5));
		Item[] wrong = {
				ModContent.UNFINISHED_TIER_4.get(),
				ModContent.UNFINISHED_TIER_5.get(),
				Items.COAL,
				ModContent.FRAGMENT_MOLD_ITEM.get(),
		};
		for (int slot = 0; slot < 4; slot++) {
			for (int j = 0; j < 4; j++) {
				// Bonus slot N accepts only BONUS_TIERS.get(N). The order of BONUS_TIERS has to
				// match the slot order.
				boolean ok = core.bonus.isItemValid(slot, upgrade(Tier.BONUS_TIERS.get(j)));
				helper.assertTrue(ok == (slot == j), "bonus slot " + slot + " vs " + Tier.BONUS_TIERS.get(j) + ": " + ok);
			}
			for (Item item : wrong) {
				helper.assertFalse(core.bonus.isItemValid(slot, new ItemStack(item)), "bonus slot " + slot + " took " + item);
			}
		}

		// A bonus slot holds one: a stack of 2 leaves one behind.
		ItemStack two = upgrade(Tier.TIER_3).copyWithCount(2);
		// A bonus slot holds a single upgrade, so one of the two comes back.
		helper.assertValueEqual(core.bonus.insertItem(1, two, false).getCount(), 1, "leftover from 2 (stack size 1)");

		// Neither the bonus nor the upgrade handler is exposed on any side.
		for (Direction side : Direction.values()) {
			// Every face of this block must expose some handler other than the bonus and upgrade
			// handlers.
			IItemHandler handler = helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
					helper.absolutePos(ColossalFurnaceGameTests.MIN.offset(0, 2, 2)), side);
			helper.assertTrue(handler != core.bonus && handler != core.upgrade, "bonus/upgrade slot exposed on " + side);
		}
		helper.succeed();
	}

	/**
	 * The Tier 5 upgrade is locked while any bonus upgrade sits in: no click type in the
	 * menu and no handler extraction takes it out. Once the bonus upgrade is gone, the
	 * Tier 5 can be picked up again.
	 */
	@GameTest(template = EMPTY)
	public static void tier5_is_locked_by_any_bonus_upgrade(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
		core.upgrade.setStackInSlot(0, upgrade(Tier.TIER_5));
		// setStackInSlot skips the bonus slot's item check, so a Tier 5 can sit in bonus slot 3
		// directly.
		core.bonus.setStackInSlot(3, upgrade(Tier.TIER_5)); // one is enough

		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		player.getInventory().clearContent();
		AbstractContainerMenu menu = openMenu(core, player);

		// Menu index of the upgrade slot.
		final int slot = 360;
		Runnable stillThere = () -> {
			helper.assertTrue(core.upgrade.getStackInSlot(0).is(ModContent.TIER_5_UPGRADE.get()),
					"Tier 5 left the upgrade slot");
			// && binds tighter than ||, so this accepts an empty cursor or a cursor holding
			// exactly one Tier 5.
			helper.assertTrue(menu.getCarried().isEmpty() || menu.getCarried().is(ModContent.TIER_5_UPGRADE.get())
							&& menu.getCarried().getCount() == 1,
					"carried " + menu.getCarried());
		};

		// Left and right click: takes nothing and leaves nothing behind.
		menu.clicked(slot, 0, ClickType.PICKUP, player);
		stillThere.run();
		helper.assertTrue(menu.getCarried().isEmpty(), "picked up");
		menu.clicked(slot, 1, ClickType.PICKUP, player);
		stillThere.run();

		// Shift-click out: not offered.
		menu.clicked(slot, 0, ClickType.QUICK_MOVE, player);
		stillThere.run();

		// Hotbar swap, with an empty hotbar slot and with a Tier 4 in it.
		menu.clicked(slot, 0, ClickType.SWAP, player);
		stillThere.run();
		player.getInventory().setItem(1, upgrade(Tier.TIER_4));
		// With SWAP the button number is the hotbar slot, so this swaps with hotbar slot 1, where
		// the Tier 4 is.
		menu.clicked(slot, 1, ClickType.SWAP, player);
		stillThere.run();
		helper.assertTrue(player.getInventory().getItem(1).is(ModContent.TIER_4_UPGRADE.get()), "Tier 4 swapped in");

		// Drop key, both modes.
		menu.clicked(slot, 0, ClickType.THROW, player);
		menu.clicked(slot, 1, ClickType.THROW, player);
		stillThere.run();

		// A Tier 4 on the cursor must not swap into the locked slot.
		menu.setCarried(upgrade(Tier.TIER_4));
		menu.clicked(slot, 0, ClickType.PICKUP, player);
		helper.assertTrue(core.upgrade.getStackInSlot(0).is(ModContent.TIER_5_UPGRADE.get()), "cursor swap replaced the Tier 5");
		helper.assertTrue(menu.getCarried().is(ModContent.TIER_4_UPGRADE.get()), "cursor item");

		// A double-click with a Tier 5 on the cursor must not collect the locked Tier 5
		// or the Tier 5 bonus upgrade.
		menu.setCarried(upgrade(Tier.TIER_5));
		player.getInventory().setItem(5, ItemStack.EMPTY);
		// With a Tier 5 on the cursor, a double-click gathers matching stacks. Both the locked
		// upgrade slot and bonus slot 3 hold one.
		menu.clicked(375, 0, ClickType.PICKUP_ALL, player);
		helper.assertTrue(core.upgrade.getStackInSlot(0).is(ModContent.TIER_5_UPGRADE.get()),
				"double-click collected the Tier 5");
		// A count still at 1 means nothing was merged onto the cursor.
		helper.assertValueEqual(menu.getCarried().getCount(), 1, "cursor after double-click");
		helper.assertFalse(core.bonus.getStackInSlot(3).isEmpty(), "double-click collected the Tier 5 bonus upgrade");
		menu.setCarried(ItemStack.EMPTY);

		// The handler does not give it up either.
		helper.assertTrue(core.upgrade.extractItem(0, 1, false).isEmpty(), "handler gave the Tier 5 out");

		// The bonus upgrade, on the other hand, is free to leave.
		helper.assertTrue(menu.getSlot(365).mayPickup(player), "bonus upgrade can be taken");
		// Index 365 is bonus slot 3, the only bonus upgrade in. Once it leaves, the Tier 5 lock is
		// released.
		menu.clicked(365, 0, ClickType.QUICK_MOVE, player);
		helper.assertTrue(core.bonus.getStackInSlot(3).isEmpty(), "bonus upgrade shift-clicked out");

		// And the unlocked Tier 5 at last.
		menu.clicked(slot, 0, ClickType.PICKUP, player);
		helper.assertTrue(core.upgrade.getStackInSlot(0).isEmpty(), "unlocked Tier 5 picked up");
		helper.assertTrue(menu.getCarried().is(ModContent.TIER_5_UPGRADE.get()), "Tier 5 on the cursor");
		helper.succeed();
	}

	/**
	 * Shift-click order: upgrade slot first, then the matching bonus slot once Tier 5 is
	 * in, then the Heart. Tier 20 can be reached by shift-clicking alone.
	 */
	@GameTest(template = EMPTY)
	public static void shift_click_order_upgrade_bonus_heart(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		player.getInventory().clearContent();
		AbstractContainerMenu menu = openMenu(core, player);

		// Menu index of the first hotbar slot, holding two Tier 3 upgrades.
		final int hotbar0 = 366;
		player.getInventory().setItem(0, upgrade(Tier.TIER_3).copyWithCount(2));

		menu.quickMoveStack(player, hotbar0);
		helper.assertTrue(core.upgrade.getStackInSlot(0).is(ModContent.TIER_3_UPGRADE.get()), "Tier 3 in the upgrade slot");
		// The upgrade slot now holds a Tier 3, not a Tier 5, so the second Tier 3 has nowhere to
		// go.
		menu.quickMoveStack(player, hotbar0);
		helper.assertTrue(core.bonus.getStackInSlot(1).isEmpty(), "bonus slot filled without a Tier 5");

		// The Tier 5 block, then.
		player.getInventory().clearContent();
		player.getInventory().setItem(0, upgrade(Tier.TIER_3));
		// setStackInSlot overwrites the Tier 3 in the upgrade slot with a Tier 5, which opens the
		// bonus slots.
		core.upgrade.setStackInSlot(0, upgrade(Tier.TIER_5));
		menu.quickMoveStack(player, hotbar0);
		helper.assertTrue(core.bonus.getStackInSlot(1).is(ModContent.TIER_3_UPGRADE.get()), "Tier 3 into its bonus slot");

		player.getInventory().setItem(0, upgrade(Tier.TIER_2).copyWithCount(2));
		menu.quickMoveStack(player, hotbar0);
		helper.assertTrue(core.bonus.getStackInSlot(0).is(ModContent.TIER_2_UPGRADE.get()), "Tier 2 into its bonus slot");

		helper.assertTrue(core.heart.getStackInSlot(0).isEmpty(), "Heart before");
		// Bonus slot 0 is already full, so the second Tier 2 falls through to the Heart.
		menu.quickMoveStack(player, hotbar0);
		helper.assertTrue(core.heart.getStackInSlot(0).is(ModContent.TIER_2_UPGRADE.get()), "second Tier 2 into the Heart");

		player.getInventory().setItem(0, upgrade(Tier.TIER_4));
		menu.quickMoveStack(player, hotbar0);
		player.getInventory().setItem(0, upgrade(Tier.TIER_5));
		// The upgrade slot is taken, so this Tier 5 goes to bonus slot 3, and that completes Tier
		// 20.
		menu.quickMoveStack(player, hotbar0);

		helper.assertTrue(core.currentTier() == Tier.TIER_20, "Tier 20 by shift-clicking, got " + core.currentTier());
		helper.succeed();
	}

	// ------------------------------------------------- the batch

	/** Fill all 135 input slots with raw iron and put three stacks of coal in the fuel slots. */
	private static void fillAll135(ColossalFurnaceCoreBlockEntity core) {
		// 135 slots × 64 raw iron = 8640, exactly one Tier 20 batch with nothing left over.
		for (int i = 0; i < 135; i++) {
			core.input.setStackInSlot(i, new ItemStack(Items.RAW_IRON, 64));
		}
		// A batch of 8640 at 64 items per coal burns 135 coal. The three stacks give 192, spread
		// over the first, a middle and the last fuel slot.
		core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 64));
		core.fuel.setStackInSlot(45, new ItemStack(Items.COAL, 64));
		core.fuel.setStackInSlot(89, new ItemStack(Items.COAL, 64));
	}

	/**
	 * 8640 recipes at once in 2 seconds: all of them start in the same tick, and 40 ticks
	 * later all 8640 ingots are out.
	 */
	@GameTest(template = EMPTY, timeoutTicks = 300)
	public static void tier20_8640_at_once_in_2_seconds(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = tier20Core(helper);
		fillAll135(core);

		long[] started = {-1};
		long[] finished = {-1};

		helper.onEachTick(() -> {
			// The single-element arrays let the lambda record ticks, with −1 meaning not seen yet.
			// The first tick with anything in flight must already hold the whole batch.
			if (started[0] < 0 && !core.inFlightRecipes.isEmpty()) {
				started[0] = helper.getTick();
				helper.assertValueEqual(core.inFlightRecipes.size(), 8640, "recipes started at once");
				helper.assertValueEqual(ColossalFurnaceGameTests.count(core.input, Items.RAW_IRON), 0, "raw iron left");
			}
			// The first tick that shows any ingot must show all 8640, so every recipe finishes in
			// the same tick.
			if (finished[0] < 0 && ColossalFurnaceGameTests.count(core.output, Items.IRON_INGOT) > 0) {
				finished[0] = helper.getTick();
				helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.IRON_INGOT), 8640, "ingots in the first cycle");
				helper.assertTrue(core.output.getStackInSlot(134).is(Items.IRON_INGOT), "output slot 135 used");
			}
		});

		helper.succeedWhen(() -> {
			helper.assertTrue(finished[0] > 0, "not finished yet");
			// Two whole seconds, in ticks.
			helper.assertValueEqual(finished[0] - started[0], 40L, "ticks per cycle");
		});
	}

	/**
	 * Logs how long starting the full 8640-recipe batch takes in one tick and checks
	 * that it stays under a second.
	 */
	@GameTest(template = EMPTY)
	public static void tier20_batch_start_timing(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = tier20Core(helper);
		fillAll135(core);

		// Wall-clock time around one direct tick(). Dividing nanoseconds by 1000 gives
		// microseconds, and 1_000_000 µs is one second.
		long t0 = System.nanoTime();
		core.tick();
		long micros = (System.nanoTime() - t0) / 1000;
		LOGGER.info("[CF] Tier 20 batch start: {} recipes in one tick, {} µs", core.inFlightRecipes.size(), micros);

		helper.assertValueEqual(core.inFlightRecipes.size(), 8640, "recipes started in one tick");
		helper.assertTrue(micros < 1_000_000, "batch start took " + micros + " µs");
		helper.succeed();
	}

	/**
	 * 64 items per coal: one coal cooks a full stack of raw iron and is used up.
	 */
	@GameTest(template = EMPTY, timeoutTicks = 300)
	public static void tier20_items_per_coal(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = tier20Core(helper);
		// Slots 100 and 70 only exist at Tier 20, which also shows that the bonus upgrades unlock
		// them.
		core.input.setStackInSlot(100, new ItemStack(Items.RAW_IRON, 64));
		core.fuel.setStackInSlot(70, new ItemStack(Items.COAL, 1));

		helper.succeedWhen(() -> {
			helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.IRON_INGOT), 64, "ingots from one coal");
			// 64 raw iron against 64 items per coal uses up exactly one coal, so no burn time may
			// be left.
			helper.assertValueEqual(core.burnTimeRemaining, 0, "burn time left over");
			helper.assertValueEqual(ColossalFurnaceGameTests.count(core.fuel, Items.COAL), 0, "coal left");
		});
	}

	// ------------------------------------------------------- overheating

	/**
	 * At Tier 20 the furnace only overheats while lit with all 90 fuel slots stocked.
	 */
	@GameTest(template = EMPTY)
	public static void tier20_overheat_needs_all_90_fuel_slots(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = tier20Core(helper);
		for (int i = 0; i < 90; i++) {
			core.fuel.setStackInSlot(i, new ItemStack(Items.COAL, 1));
		}
		// Any burn time above zero counts as lit.
		core.burnTimeRemaining = 100;
		helper.assertTrue(core.isOverheated(), "90 stocked, lit");

		// 89 stocked: not overheated.
		core.fuel.setStackInSlot(77, ItemStack.EMPTY);
		helper.assertFalse(core.isOverheated(), "89 stocked");
		core.fuel.setStackInSlot(77, new ItemStack(Items.COAL, 1));

		// Only the first 18 stocked: not enough at Tier 20.
		for (int i = 18; i < 90; i++) {
			core.fuel.setStackInSlot(i, ItemStack.EMPTY);
		}
		helper.assertFalse(core.isOverheated(), "only the first 18 stocked at Tier 20");

		// Put it out and clear the fuel.
		core.burnTimeRemaining = 0;
		for (int i = 0; i < 90; i++) {
			core.fuel.setStackInSlot(i, ItemStack.EMPTY);
		}
		helper.succeed();
	}

	// --------------------------------------------------- losing Tier 20

	/**
	 * Taking a bonus upgrade out freezes the slots above the Tier 5 range: the items in
	 * them are neither cooked, burned nor reachable from outside, and they are live again
	 * as soon as the upgrade is back.
	 */
	@GameTest(template = EMPTY, timeoutTicks = 300)
	public static void losing_tier20_freezes_the_extra_slots(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = tier20Core(helper);
		// Items in input, fuel and output slots that only exist at Tier 20.
		core.input.setStackInSlot(100, new ItemStack(Items.RAW_GOLD, 10));
		core.fuel.setStackInSlot(80, new ItemStack(Items.COAL, 5));
		// Output slot 120 is likewise beyond the 27 output slots live at Tier 5.
		core.output.setStackInSlot(120, new ItemStack(Items.DIAMOND, 7));

		// Bonus upgrades can be extracted through the handler, unlike the locked Tier 5.
		ItemStack taken = core.bonus.extractItem(1, 1, false);
		helper.assertTrue(taken.is(ModContent.TIER_3_UPGRADE.get()), "took the Tier 3 bonus upgrade out");
		helper.assertTrue(core.currentTier() == Tier.TIER_5, "Tier 5 without it");

		// These handlers are fetched once while at Tier 5 and checked again after Tier 20 returns.
		// The same object must then report 135 slots, so it tracks the live count rather than
		// holding a fixed size.
		IItemHandler topInput = helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
				helper.absolutePos(ColossalFurnaceGameTests.MIN.offset(2, 5, 2)), Direction.UP);
		IItemHandler bottomOutput = helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
				helper.absolutePos(ColossalFurnaceGameTests.MIN.offset(2, 0, 2)), Direction.DOWN);

		helper.assertValueEqual(topInput.getSlots(), 27, "live input slots after losing Tier 20");
		// A frozen output slot cannot be pulled from.
		helper.assertTrue(bottomOutput.extractItem(120, 7, false).isEmpty(), "pulled from a frozen output slot");

		// 60 ticks is longer than the 40-tick cycle. Raw gold in a live slot would have been
		// cooked by now.
		helper.runAfterDelay(60, () -> {
			// They rest: not cooked, not burned, not touched.
			helper.assertValueEqual(core.input.getStackInSlot(100).getCount(), 10, "frozen raw gold (kept, not cooked)");
			helper.assertValueEqual(core.fuel.getStackInSlot(80).getCount(), 5, "frozen coal (kept, not burned)");
			helper.assertValueEqual(core.output.getStackInSlot(120).getCount(), 7, "frozen output (kept)");
			helper.assertTrue(core.inFlightRecipes.isEmpty(), "something cooked from a frozen slot");

			// Tier 3 back in: Tier 20 again.
			helper.assertTrue(core.bonus.insertItem(1, taken, false).isEmpty(), "Tier 3 back in");
			helper.assertTrue(core.currentTier() == Tier.TIER_20, "Tier 20 again");
			helper.assertValueEqual(topInput.getSlots(), 135, "live input slots after rebuilding");
			// The output slot is reachable from outside again.
			helper.assertValueEqual(bottomOutput.extractItem(120, 7, false).getCount(), 7, "frozen output reachable again");
		});

		helper.succeedWhen(() -> {
			// Once Tier 20 is back, the 10 raw gold cook into exactly 10 ingots.
			helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.GOLD_INGOT), 10, "gold ingots after rebuilding");
			helper.assertValueEqual(core.input.getStackInSlot(100).getCount(), 0, "raw gold cooked");
		});
	}

	// ------------------------------------------------------- break, save, load

	/**
	 * Breaking a Tier 20 furnace spills everything: the Tier 5 upgrade, all four bonus
	 * upgrades, the Heart, the blocks and the items in the last input, fuel and output
	 * slots.
	 */
	@GameTest(template = EMPTY)
	public static void breaking_tier20_spills_everything(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = tier20Core(helper);
		core.input.setStackInSlot(134, new ItemStack(Items.DIAMOND, 11));
		core.fuel.setStackInSlot(89, new ItemStack(Items.EMERALD, 12));
		core.output.setStackInSlot(134, new ItemStack(Items.IRON_INGOT, 13));
		core.output.setStackInSlot(0, new ItemStack(Items.GOLD_INGOT, 14));
		core.heart.setStackInSlot(0, new ItemStack(ModContent.UNFINISHED_TIER_4.get()));

		// 216 = 6 × 6 × 6 blocks of the formed structure, all of which are expected back as items.
		helper.getLevel().destroyBlock(helper.absolutePos(ColossalFurnaceGameTests.MIN.offset(5, 5, 5)), true);
		// Two ticks give the dropped item entities time to appear before they are counted.
		helper.runAfterDelay(2, () -> {
			Map<Item, Integer> drops = ColossalFurnaceGameTests.droppedItems(helper);
			helper.assertValueEqual(drops.getOrDefault(Items.DIAMOND, 0), 11, "input slot 135");
			helper.assertValueEqual(drops.getOrDefault(Items.EMERALD, 0), 12, "fuel slot 90");
			helper.assertValueEqual(drops.getOrDefault(Items.IRON_INGOT, 0), 13, "output slot 135");
			helper.assertValueEqual(drops.getOrDefault(Items.GOLD_INGOT, 0), 14, "output slot 1");
			helper.assertValueEqual(drops.getOrDefault(ModContent.TIER_2_UPGRADE.get(), 0), 1, "Tier 2 bonus");
			helper.assertValueEqual(drops.getOrDefault(ModContent.TIER_3_UPGRADE.get(), 0), 1, "Tier 3 bonus");
			helper.assertValueEqual(drops.getOrDefault(ModContent.TIER_4_UPGRADE.get(), 0), 1, "Tier 4 bonus");
			// Two Tier 5 upgrades: the one in the upgrade slot and the one in bonus slot 3.
			helper.assertValueEqual(drops.getOrDefault(ModContent.TIER_5_UPGRADE.get(), 0), 2, "Tier 5 upgrade + Tier 5 bonus");
			helper.assertValueEqual(drops.getOrDefault(ModContent.UNFINISHED_TIER_4.get(), 0), 1, "Heart");
			helper.assertValueEqual(drops.getOrDefault(ModContent.FURNACE_BLOCK_ITEM.get(), 0), 216, "blocks");
			helper.succeed();
		});
	}

	/**
	 * The four bonus slots survive a save and reload, and data without the bonus key
	 * loads as Tier 5 with empty bonus slots and every other item where it was.
	 */
	@GameTest(template = EMPTY)
	public static void bonus_slots_save_and_reload(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = tier20Core(helper);
		core.input.setStackInSlot(130, new ItemStack(Items.DIAMOND, 3));

		RegistryAccess registries = helper.getLevel().registryAccess();
		// Round trip: save the full tag and build a new block entity from it, then compare that to
		// the original.
		CompoundTag tag = core.saveWithFullMetadata(registries);
		if (!(BlockEntity.loadStatic(core.getBlockPos(), core.getBlockState(), tag, registries)
				instanceof ColossalFurnaceCoreBlockEntity copy)) {
			helper.fail("reload failed");
			return;
		}
		helper.assertTrue(copy.currentTier() == Tier.TIER_20, "Tier 20 after reload");
		for (int i = 0; i < 4; i++) {
			helper.assertTrue(ItemStack.matches(copy.bonus.getStackInSlot(i), core.bonus.getStackInSlot(i)),
					"bonus slot " + i);
		}
		helper.assertValueEqual(copy.input.getStackInSlot(130).getCount(), 3, "input slot 131");
		helper.assertTrue(copy.upgrade.isLocked(), "Tier 5 locked after reload");

		// Without the bonus key: four empty bonus slots, other slots untouched.
		tag.remove("colossal_bonus");
		if (!(BlockEntity.loadStatic(core.getBlockPos(), core.getBlockState(), tag, registries)
				instanceof ColossalFurnaceCoreBlockEntity old)) {
			helper.fail("reload without bonus key failed");
			return;
		}
		helper.assertValueEqual(old.bonus.getSlots(), 4, "bonus slots");
		helper.assertTrue(old.currentTier() == Tier.TIER_5, "no bonus key = Tier 5");
		// Input slot 130 is frozen at Tier 5, but its item still has to load.
		helper.assertValueEqual(old.input.getStackInSlot(130).getCount(), 3, "frozen item kept");
		helper.succeed();
	}

	// ------------------------------------------------------------------- the screen

	/**
	 * The bonus slots (menu indices 362-365) are only active with a Tier 5 upgrade in,
	 * and then each accepts its own upgrade.
	 */
	@GameTest(template = EMPTY)
	public static void bonus_slots_shown_only_with_tier5(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		AbstractContainerMenu menu = openMenu(core, player);

		for (Tier missing : List.of(Tier.TIER_1, Tier.TIER_2, Tier.TIER_4)) {
			// TIER_1 stands for an empty upgrade slot here. Passing it to upgrade() would go
			// through the default branch and put a Tier 5 in, which is the one case this loop must
			// avoid.
			core.upgrade.setStackInSlot(0, missing == Tier.TIER_1 ? ItemStack.EMPTY : upgrade(missing));
			for (int i = 0; i < 4; i++) {
				helper.assertFalse(menu.getSlot(362 + i).isActive(), "bonus slot " + i + " shown at " + missing);
			}
		}

		core.upgrade.setStackInSlot(0, upgrade(Tier.TIER_5));
		for (int i = 0; i < 4; i++) {
			helper.assertTrue(menu.getSlot(362 + i).isActive(), "bonus slot " + i + " hidden at Tier 5");
			helper.assertTrue(menu.getSlot(362 + i).mayPlace(upgrade(Tier.BONUS_TIERS.get(i))),
					"bonus slot " + i + " refuses its upgrade");
		}
		helper.succeed();
	}

	/**
	 * Comparators read all 135 slots at Tier 20, and ignore frozen slots.
	 */
	@GameTest(template = EMPTY)
	public static void tier20_comparators_read_all_slots(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = tier20Core(helper);
		BlockPos comparator = helper.absolutePos(ColossalFurnaceGameTests.MIN.offset(0, 5, 2));
		ServerLevel level = helper.getLevel();

		core.input.setStackInSlot(134, new ItemStack(Items.DIAMOND, 64));
		helper.assertTrue(level.getBlockState(comparator).getAnalogOutputSignal(level, comparator) > 0,
				"comparator ignores input slot 135 at Tier 20");

		// Lose the Tier 2 bonus and the very same slot freezes.
		core.bonus.setStackInSlot(0, ItemStack.EMPTY);
		helper.assertValueEqual(level.getBlockState(comparator).getAnalogOutputSignal(level, comparator), 0,
				"comparator reads a frozen slot at Tier 5");
		helper.succeed();
	}

	/**
	 * Losing Tier 20 mid-batch: the ingots that do not fit in the live output go to the
	 * backstock in normal-sized stacks, survive a reload, and refill the output when it
	 * is emptied.
	 */
	@GameTest(template = EMPTY, timeoutTicks = 200)
	public static void losing_tier20_mid_batch_backstocks_normal_stacks(GameTestHelper helper) {
		ColossalFurnaceCoreBlockEntity core = tier20Core(helper);
		for (int i = 0; i < 135; i++) {
			core.input.setStackInSlot(i, new ItemStack(Items.RAW_IRON, 64));
		}
		// Coal goes in slots 0–2 so the fuel stays live after the drop to Tier 5 and the batch can
		// keep burning.
		for (int i = 0; i < 3; i++) {
			core.fuel.setStackInSlot(i, new ItemStack(Items.COAL, 64));
		}

		// A single direct tick is enough to start the whole batch.
		core.tick();
		helper.assertValueEqual(core.inFlightRecipes.size(), 8640, "in flight at Tier 20");

		core.bonus.setStackInSlot(0, ItemStack.EMPTY);

		// Of the 8640 ingots, 27 stacks fill the live output at Tier 5; the rest is backstocked.
		RegistryAccess registries = helper.getLevel().registryAccess();
		helper.succeedWhen(() -> {
			helper.assertTrue(core.inFlightRecipes.isEmpty(), "still cooking");
			// At Tier 5 only 27 output slots are live, so 27 × 64 = 1728 ingots fit there.
			helper.assertValueEqual(ColossalFurnaceGameTests.count(core.outputView, Items.IRON_INGOT), 27 * 64, "ingots in the live output");

			int backstocked = 0;
			for (ItemStack stack : core.backstock) {
				// Backstocked items are split into stacks no larger than their normal maximum.
				helper.assertTrue(stack.getCount() <= stack.getMaxStackSize(), "oversized backstock stack " + stack);
				backstocked += stack.getCount();
			}
			// 8640 − 1728 = 6912 ingots, which is 108 full stacks of 64 in the backstock.
			helper.assertValueEqual(backstocked, 8640 - 27 * 64, "ingots in the backstock");

			BlockEntity reloaded = BlockEntity.loadStatic(core.getBlockPos(), core.getBlockState(),
					core.saveWithFullMetadata(registries), registries);
			if (!(reloaded instanceof ColossalFurnaceCoreBlockEntity copy)) {
				helper.fail("reload failed");
				return;
			}
			int reloadedCount = 0;
			for (ItemStack stack : copy.backstock) {
				reloadedCount += stack.getCount();
			}
			helper.assertValueEqual(reloadedCount, backstocked, "backstock after reload");

			core.output.extractItem(0, 64, false);
			// No tick passes between the extract and this check, so the slot has to be refilled
			// during the extraction itself.
			helper.assertValueEqual(core.output.getStackInSlot(0).getCount(), 64, "output slot refilled from the backstock");

			core.saveWithFullMetadata(registries);
		});
	}
}
