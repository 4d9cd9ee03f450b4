/*
 * Drives the furnace end to end through a started game. Each test takes a level from
 * TestGame.level, builds the cube at MIN with a player from playerNorthOfTheCube, then feeds it
 * through item-handler capabilities, ticks, saves and loads, or opens its screen. The tests cover
 * five things: a veto of the multi-place event that forms the cube, recipes that need the mold,
 * loading saved data that no longer matches, upgrade tooltips and decimal text, and scrolling the
 * menu. The one shared state is the static vetoForming flag. The event listener added once in the
 * static block reads it on every multi-place event.
 */
package com.vallevan.colossalfurnace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.vallevan.colossalfurnace.block.ColossalFurnaceCoreBlockEntity;
import com.vallevan.colossalfurnace.block.ColossalStructure;
import com.vallevan.colossalfurnace.client.ColossalFurnaceScreen;
import com.vallevan.colossalfurnace.item.UpgradeItem;
import com.vallevan.colossalfurnace.menu.ColossalFurnaceMenu;
import com.vallevan.colossalfurnace.tier.Tier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.items.IItemHandler;

/** The jobs no game test covers on the stand-in, each through the mod's own code as the game joins it. */
class FurnaceJobsTest {
	/**
	 * The lowest corner of the cube in every test here. TestGame.build looks for the core at
	 * MIN.offset(2, 2, 2) and returns null when it isn't there.
	 */
	private static final BlockPos MIN = new BlockPos(0, 64, 0);
	/**
	 * While true, the listener cancels every multi-place event. It is static and outlives a test,
	 * so whoever sets it must put it back to false.
	 */
	private static boolean vetoForming;

	static {
		// Starts the game for this JVM without the xpworks flag. TestGame.get starts only when no
		// game exists yet, so the TestGame.level(false) calls in the tests reuse it.
		TestGame.get(false);
		// Registered once and never removed, so it runs for every multi-place event in every later
		// test; only vetoForming decides whether it cancels.
		NeoForge.EVENT_BUS.addListener(BlockEvent.EntityMultiPlaceEvent.class, event -> event.setCanceled(vetoForming));
	}

	/**
	 * Stands the player at z = -3.5, outside the cube's z = 0 face on the north (negative z) side,
	 * and adds it to the level so build can use it as the placer.
	 */
	private static ServerPlayer playerNorthOfTheCube(ServerLevel level) {
		ServerPlayer player = new ServerPlayer(level);
		player.setPos(2.5, 66, -3.5);
		level.addFreshEntity(player);
		return player;
	}

	/**
	 * Sums the counts of every slot whose stack is the given item. No match, or a handler with no
	 * slots, gives 0.
	 */
	private static int count(IItemHandler handler, Item item) {
		int total = 0;
		for (int i = 0; i < handler.getSlots(); i++)
			total += handler.getStackInSlot(i).is(item) ? handler.getStackInSlot(i).getCount() : 0;
		return total;
	}

	/**
	 * With the veto on, build finds no core. Every position, including the last one that place()
	 * put down, must still hold a loose furnace block rather than a formed part.
	 */
	@Test
	void aCancelledMultiPlaceEventLeavesTheLooseBlocks() {
		ServerLevel level = TestGame.level(false);
		vetoForming = true;
		try {
			assertNull(TestGame.build(level, MIN, playerNorthOfTheCube(level)));
		} finally {
			// Reset in finally so that a failed assertion can't leave forming blocked for the
			// tests that run after this one in the JVM.
			vetoForming = false;
		}
		for (BlockPos pos : ColossalStructure.positions(MIN))
			assertTrue(level.getBlockState(pos).is(ModContent.FURNACE_BLOCK_BLOCK.get()), "loose block at " + pos);
	}

	@Test
	void jumboRecipesNeedTheMoldAndGiveItBack() {
		ServerLevel level = TestGame.level(false);
		ColossalFurnaceCoreBlockEntity core = TestGame.build(level, MIN, playerNorthOfTheCube(level));
		// The face and block picked choose the handler: the top of a block in the upper layer
		// gives the input, the west face of MIN gives the fuel, and the bottom of MIN gives the
		// output.
		IItemHandler input = level.getCapability(Capabilities.ItemHandler.BLOCK, MIN.offset(1, 5, 1), Direction.UP);
		IItemHandler fuel = level.getCapability(Capabilities.ItemHandler.BLOCK, MIN, Direction.WEST);
		IItemHandler output = level.getCapability(Capabilities.ItemHandler.BLOCK, MIN, Direction.DOWN);
		input.insertItem(0, new ItemStack(Items.FURNACE, 64), false);
		input.insertItem(1, new ItemStack(ModContent.FRAGMENT_MOLD_ITEM.get()), false);
		fuel.insertItem(0, new ItemStack(Items.COAL, 4), false);
		// 300 level ticks is the window in which the test expects the whole stack of 64 furnaces
		// plus the mold to become one fragment, with the mold handed back to the output.
		for (int tick = 0; tick < 300; tick++)
			level.tick();
		assertEquals(1, count(output, ModContent.FRAGMENT_ITEM.get()), "fragments");
		assertEquals(1, count(output, ModContent.FRAGMENT_MOLD_ITEM.get()), "mold back");
		assertEquals(0, count(input, Items.FURNACE), "furnaces left");

		// The Tier 2 upgrade's ingredients without the mold: nothing starts and nothing is used up.
		input.insertItem(0, new ItemStack(ModContent.FURNACE_BLOCK_ITEM.get(), 8), false);
		input.insertItem(1, new ItemStack(Items.BLAZE_ROD, 64), false);
		input.insertItem(2, new ItemStack(Items.MAGMA_BLOCK, 64), false);
		for (int tick = 0; tick < 300; tick++)
			level.tick();
		// Three checks together show nothing was consumed: no recipe started, no upgrade came out,
		// and all 8 blocks are still in the input.
		assertTrue(core.inFlightRecipes.isEmpty(), "recipes in flight without the mold");
		assertEquals(0, count(output, ModContent.TIER_2_UPGRADE.get()), "Tier 2 upgrades");
		assertEquals(8, count(input, ModContent.FURNACE_BLOCK_ITEM.get()), "blocks left");
	}

	/**
	 * Saves a core with a Tier 5 upgrade, a Tier 2 bonus upgrade and 5 raw iron in backstock. The
	 * test then edits the tag as another save might look, and the load must keep the upgrade and
	 * the iron.
	 */
	@Test
	void aLoadKeepsBonusUpgradesSavedAtAnotherSizeAndTheBackstockPastAnItemThatNoLongerLoads() {
		ServerLevel level = TestGame.level(false);
		ColossalFurnaceCoreBlockEntity core = TestGame.build(level, MIN, playerNorthOfTheCube(level));
		core.upgrade.setStackInSlot(0, new ItemStack(ModContent.TIER_5_UPGRADE.get()));
		ItemStack bonus = new ItemStack(ModContent.TIER_2_UPGRADE.get());
		int slot = Tier.BONUS_TIERS.indexOf(Tier.forUpgrade(bonus));
		core.bonus.insertItem(slot, bonus.copy(), false);
		core.backstock.add(new ItemStack(Items.RAW_IRON, 5));
		CompoundTag tag = core.saveWithFullMetadata(level.registryAccess());
		// Rewrites the bonus handler's saved Size to one more than there are bonus tiers, so the
		// load meets a slot count that differs from the current one.
		tag.getCompound(ColossalFurnaceCoreBlockEntity.BONUS).putInt("Size", Tier.BONUS_TIERS.size() + 1);
		CompoundTag gone = new CompoundTag();
		gone.putString("id", "colossalfurnace:no_longer_registered");
		gone.putInt("count", 1);
		// Inserted at index 0, the unloadable entry comes before the raw iron. The load must skip
		// it and carry on, leaving exactly one backstock entry.
		tag.getList("backstock", Tag.TAG_COMPOUND).add(0, gone);

		// loadStatic builds a new block entity from the edited tag at the same position and state.
		// The cast holds only if the tag still names the core's block entity type.
		var loaded = (ColossalFurnaceCoreBlockEntity) BlockEntity.loadStatic(core.getBlockPos(), core.getBlockState(), tag, level.registryAccess());
		assertTrue(ItemStack.matches(bonus, loaded.bonus.getStackInSlot(slot)), "bonus upgrade " + loaded.bonus.getStackInSlot(slot));
		assertEquals(1, loaded.backstock.size(), "backstock " + loaded.backstock);
		assertTrue(ItemStack.matches(new ItemStack(Items.RAW_IRON, 5), loaded.backstock.get(0)), "backstock " + loaded.backstock);
	}

	@Test
	void anUpgradeWithGrowthShowsStatsAndProgress() {
		TestGame.level(false);
		ItemStack stack = new ItemStack(ModContent.TIER_2_UPGRADE.get());
		// 1234 growth points on a Tier 2 upgrade; the tooltip below prints them with a grouping
		// comma as "1,234 / 100,000".
		stack.set(ModContent.GROWTH.get(), 1234);
		List<Component> lines = new ArrayList<>();
		stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
		assertEquals(List.of("Goes in the furnace's upgrade slot, or in its Heart to grow.",
				"Tier 2: 768 items at once, 4 s each, 24 items per coal",
				"Grows into: Tier 3 Upgrade",
				"Growth: 1,234 / 100,000"), lines.stream().map(Component::getString).toList());
	}

	/**
	 * The expected strings fit at most two decimal places. 12.999 rounds to 13.00, then its zeros
	 * and the bare dot go. 2.5 keeps its one digit, and 1000.05 also gains a grouping comma.
	 */
	@Test
	void tooltipDecimalsDropTrailingZerosAndABareDot() {
		assertEquals(List.of("2.5", "13", "1,000.05"),
				List.of(UpgradeItem.decimal(2.5), UpgradeItem.decimal(12.999), UpgradeItem.decimal(1000.05)));
	}

	/**
	 * A Tier 5 upgrade plus the Tier 2 to 5 bonus upgrades give TIER_20. One tick with 5 raw iron
	 * and coal puts 5 recipes in flight. Using the front block opens the client screen, where the
	 * test checks the synced values and drives the input grid's wheel, track click, drag and
	 * release.
	 */
	@Test
	void usingTheBlockOpensTheScreenWhoseWheelAndDragScrollTier20Input() {
		ServerLevel level = TestGame.level(false);
		ServerPlayer player = playerNorthOfTheCube(level);
		ColossalFurnaceCoreBlockEntity core = TestGame.build(level, MIN, player);
		core.upgrade.setStackInSlot(0, new ItemStack(ModContent.TIER_5_UPGRADE.get()));
		// Each upgrade goes into the bonus slot at its tier's index in BONUS_TIERS, the same
		// mapping the save test uses.
		List.of(ModContent.TIER_2_UPGRADE, ModContent.TIER_3_UPGRADE, ModContent.TIER_4_UPGRADE, ModContent.TIER_5_UPGRADE)
				.forEach(upgrade -> core.bonus.insertItem(Tier.BONUS_TIERS.indexOf(Tier.forUpgrade(new ItemStack(upgrade.get()))), new ItemStack(upgrade.get()), false));
		core.input.setStackInSlot(0, new ItemStack(Items.RAW_IRON, 5));
		core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 1));
		level.tick();

		// The centre of the z = 0 face, hit on its NORTH side, the side where the player stands.
		BlockPos front = MIN.offset(2, 2, 0);
		InteractionResult result = level.getBlockState(front).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(front), Direction.NORTH, front, false));
		assertEquals(InteractionResult.CONSUME, result);
		ColossalFurnaceScreen screen = (ColossalFurnaceScreen) Minecraft.getInstance().screen;
		assertNotNull(screen, "client screen");
		ColossalFurnaceMenu menu = screen.getMenu();
		assertEquals(Tier.TIER_20, menu.tier(), "synced tier");
		assertEquals(5, menu.recipesInFlight(), "synced recipe count");

		screen.render(new GuiGraphics(), 0, 0, 0);
		// Centres the menu. For example, a screen 400 wide with a menu 176 wide gives left = (400
		// - 176) / 2 = 112, with integer division.
		int left = (screen.width - ColossalFurnaceMenu.WIDTH) / 2;
		int top = (screen.height - ColossalFurnaceMenu.HEIGHT) / 2;
		ColossalFurnaceMenu.Grid grid = ColossalFurnaceMenu.Grid.INPUT;
		// One notch down (-1) at a point 4 pixels inside the grid's corner must be taken by the
		// screen and move the grid down one row.
		assertTrue(screen.mouseScrolled(left + grid.x + 4, top + grid.y + 4, 0, -1), "wheel over the input grid");
		assertEquals(1, menu.scrollRow(grid), "row after one notch");
		// One pixel inside the scrollbar track's left edge, so the click lands on the track.
		double trackX = left + grid.scrollX + 1;
		assertTrue(screen.mouseClicked(trackX, top + grid.y, 0), "click on the track");
		// Dragging 200 pixels down goes past the track's end, and the row is expected to clamp at
		// maxScroll rather than run beyond it.
		assertTrue(screen.mouseDragged(trackX, top + grid.y + 200, 0, 0, 200), "drag");
		assertEquals(menu.maxScroll(grid), menu.scrollRow(grid), "dragged to the bottom");
		assertTrue(screen.mouseReleased(trackX, top + grid.y + 200, 0), "release ends the drag");
		// After scrolling to the bottom, slot 0 sits exactly one slot height above grid.y. A row
		// scrolled out of view is parked there, outside the window.
		assertEquals(grid.y - ColossalFurnaceMenu.SLOT, menu.getSlot(0).y, "row 0 pinned above the window");
	}
}
