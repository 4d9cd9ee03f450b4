/*
 * Exercises the furnace core's save format and its tier-limited slots through game tests, each run
 * in the unprefixed empty template with a core built by formedCore from the shared test class.
 * Save tests either fill inventories and let recipes start, then write the core with
 * saveWithFullMetadata, or parse a stored SNBT fixture in the old layout. Most of them rebuild a
 * separate block entity through reload, so the live core stays in the level as the reference for
 * the copy. One test loads the fixture into the live core instead, so its recipes keep cooking.
 * Waits use runAfterDelay for fixed delays, succeedWhen for polling, or one direct tick() call.
 * The frozen-slot tests put stacks past the live slot ranges and check that capabilities, hoppers,
 * comparators, cooking and overheating ignore them.
 */
package com.vallevan.colossalfurnace.gametest;

import static com.vallevan.colossalfurnace.gametest.ColossalFurnaceGameTests.MIN;
import static com.vallevan.colossalfurnace.gametest.ColossalFurnaceGameTests.count;
import static com.vallevan.colossalfurnace.gametest.ColossalFurnaceGameTests.formedCore;
import static com.vallevan.colossalfurnace.gametest.ColossalFurnaceGameTests.growth;

import com.mojang.logging.LogUtils;
import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.block.ColossalFurnaceCoreBlockEntity;
import com.vallevan.colossalfurnace.tier.Tier;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.commoble.jumbofurnace.jumbo_furnace.JumboFurnaceCoreBlockEntity;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.slf4j.Logger;

/// Game tests for saving and loading: the compact in-flight format, loading a 1.0.0 save, the size of a full Tier 5 save, and slots
/// above the active tier staying frozen.
@GameTestHolder("colossalfurnace")
@PrefixGameTestTemplate(false)
public class SaveGameTests
{
	/**
	 * Template name passed to every test here. Template prefixing is turned off for the class, so
	 * each test loads the plain "empty" structure in the colossalfurnace namespace rather than one
	 * named after this class.
	 */
	private static final String EMPTY = "empty";
	/**
	 * Only the two measurement tests log, and both tag their lines "[CF]" so the size and timing
	 * figures can be found in the test output.
	 */
	private static final Logger LOGGER = LogUtils.getLogger();

	/// Loads a new block entity from the tag at the core's position and state.
	private static ColossalFurnaceCoreBlockEntity reload(GameTestHelper helper, ColossalFurnaceCoreBlockEntity core, CompoundTag tag)
	{
		// The block entity is rebuilt at the original core's position and block state, using the
		// level's registries so registry-backed data such as enchantments can decode. The original
		// core is left in the level untouched, so callers can compare the copy's fields against
		// it.
		var loaded = BlockEntity.loadStatic(core.getBlockPos(), core.getBlockState(), tag, helper.getLevel().registryAccess());
		// A null result or a block entity of another type falls through to fail, whose message
		// names what came back.
		if (loaded instanceof ColossalFurnaceCoreBlockEntity copy)
			return copy;
		helper.fail("reloaded block entity is " + loaded);
		throw new IllegalStateException(); // unreachable - fail() throws
	}

	/// The byte size of a tag as the NBT writer writes it, uncompressed.
	private static int nbtBytes(Tag tag)
	{
		var bytes = new ByteArrayOutputStream();
		try (var out = new DataOutputStream(bytes))
		{
			// NbtIo.write adds a root header of one type byte plus an empty name with a two-byte
			// length, so a compound measures 3 bytes more than its bare payload. Other tag types
			// are written as payload only. Neither branch compresses.
			if (tag instanceof CompoundTag compound)
				NbtIo.write(compound, out);
			else
				tag.write(out);
		}
		catch (IOException e)
		{
			// A ByteArrayOutputStream does not fail in practice. Wrapping the checked exception
			// keeps the method usable as a method reference in Optional.map, which cannot throw
			// checked exceptions.
			throw new RuntimeException(e);
		}
		// Read after the try block, once the stream has been closed and flushed.
		return bytes.size();
	}

	/**
	 * Builds a new iron sword with Sharpness 3, looked up through the level's enchantment
	 * registry; the lookup throws if the registry or entry is missing. Each call returns a new
	 * stack, so the in-flight sword and the backstock sword are separate objects.
	 */
	private static ItemStack sharpSword(GameTestHelper helper)
	{
		var sword = new ItemStack(Items.IRON_SWORD);
		sword.enchant(helper.getLevel().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.SHARPNESS), 3);
		return sword;
	}

	/**
	 * Installs the Tier 5 upgrade and loads 27 input slots with 64 raw iron each. That is 27 × 64
	 * = 1728 items, the 1728 recipes callers expect in flight once the batch starts. The 64 coal
	 * gives the core fuel to start it.
	 */
	private static void fillTier5Batch(ColossalFurnaceCoreBlockEntity core)
	{
		core.upgrade.setStackInSlot(0, new ItemStack(ModContent.TIER_5_UPGRADE.get()));
		for (int slot = 0; slot < 27; slot++)
			core.input.setStackInSlot(slot, new ItemStack(Items.RAW_IRON, 64));
		core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 64));
	}

	/// An enchanted sword in flight and one in the backstock keep their enchantment through a save in the compact in-flight format
	/// and a reload.
	@GameTest(template = EMPTY, timeoutTicks = 100)
	public static void enchanted_tool_in_flight_survives_reload(GameTestHelper helper)
	{
		var core = formedCore(helper);
		// One sword plus 10 raw iron makes the 11 recipes expected in flight; the 4 coal lets them
		// start.
		core.input.setStackInSlot(0, sharpSword(helper));
		core.input.setStackInSlot(1, new ItemStack(Items.RAW_IRON, 10));
		core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 4));
		// The ten-tick wait lets the core pull the inputs into flight before the save is taken.
		helper.runAfterDelay(10, () ->
		{
			helper.assertValueEqual(core.inFlightRecipes.size(), 11, "in flight before save");
			// Added after the batch started and just before saving, so this sword only has to
			// survive the save and reload, not cooking.
			core.backstock.add(sharpSword(helper)); // an enchanted tool in the backstock, too
			// The full-metadata save includes the block entity id, which loadStatic reads to pick
			// the type it builds.
			var tag = core.saveWithFullMetadata(helper.getLevel().registryAccess());
			// Together these two checks pin the new format: the compact key is present and the old
			// recipes list is not written beside it.
			helper.assertTrue(tag.contains("colossal_inflight"), "compact in-flight key missing");
			helper.assertFalse(tag.contains("recipes"), "old in-flight list still written");

			var copy = reload(helper, core, tag);
			helper.assertValueEqual(copy.inFlightRecipes.size(), 11, "in flight after reload");
			int swords = 0;
			for (var recipe : copy.inFlightRecipes)
			{
				var input = recipe.inputs().get(0);
				if (input.is(Items.IRON_SWORD))
				{
					swords++;
					helper.assertValueEqual(
						EnchantmentHelper.getItemEnchantmentLevel(helper.getLevel().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.SHARPNESS), input), 3,
						"Sharpness on the sword in flight");
				}
				// Every reloaded recipe is compared with the first original recipe's progress. The
				// test relies on all 11 starting in the same tick, so a mismatch means progress
				// changed through the compact format.
				helper.assertValueEqual(recipe.progress(), core.inFlightRecipes.get(0).progress(), "progress");
			}
			helper.assertValueEqual(swords, 1, "enchanted sword in flight after reload");
			helper.assertValueEqual(copy.backstock.size(), 1, "enchanted sword in backstock after reload");
			// ItemStack.matches compares item, count and components, so the backstock sword's
			// enchantment is checked as well.
			helper.assertTrue(ItemStack.matches(copy.backstock.get(0), core.backstock.get(0)), "backstock sword intact");
			// Removes the sword this test put straight into the original core's backstock before
			// succeeding.
			core.backstock.clear();
			helper.succeed();
		});
	}

	/// A save in the 1.0.0 layout, with the old `recipes` list and no compact in-flight key, loads with its slots, tier, Heart growth,
	/// backstock and burn time intact.
	@GameTest(template = EMPTY)
	public static void save_from_1_0_0_loads(GameTestHelper helper) throws Exception
	{
		var core = formedCore(helper);
		// The fixture is a Tier 2 core with a Heart at growth 1234, five diamonds, 29 coal, seven
		// copper and 50 iron ingots, three gold ingots in the backstock, 1454 ticks of burn time,
		// and 20 raw gold recipes in the old list. Its inventories carry their saved sizes of 27,
		// 18 and 27 slots.
		var legacy = TagParser.parseTag("""
			{backstock:[{count:3,id:"minecraft:gold_ingot"}],burn_time:1454,burn_value:1600,colossal_growth_carry:0.0d,colossal_heart:{Items:[{Slot:0,components:{"colossalfurnace:growth":1234},count:1,id:"colossalfurnace:unfinished_tier_4_upgrade"}],Size:1},colossal_heat_carry:0.6666666666666663d,colossal_progress_carry:0.5d,colossal_upgrade:{Items:[{Slot:0,count:1,id:"colossalfurnace:tier_2_upgrade"}],Size:1},fuel:{Items:[{Slot:17,count:29,id:"minecraft:coal"}],Size:18},id:"colossalfurnace:colossal_furnace_core",input:{Items:[{Slot:3,count:5,id:"minecraft:diamond"}],Size:27},multiprocess_upgrades:{Items:[],Size:1},output:{Items:[{Slot:0,count:7,id:"minecraft:copper_ingot"},{Slot:26,count:50,id:"minecraft:iron_ingot"}],Size:27,xp:0.0f},recipes:[{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}}],x:-3302941,y:-56,z:11409918}
			""");
		// Guards the fixture itself, so the test keeps exercising the old-format path.
		helper.assertFalse(legacy.contains("colossal_inflight"), "fixture is not a 1.0.0 save");

		// The copy is not placed in the level, so it never ticks and its values stay as loaded
		// while they are checked.
		var copy = reload(helper, core, legacy);
		// the inventories load at full size; only the Tier 2 share of the slots is live
		helper.assertValueEqual(copy.input.getSlots(), 135, "input slots");
		// 135 is five times the saved 27 and 90 is five times the saved 18. Old saves with fewer
		// slots load into the full arrays, and the slot checks below show that saved slot numbers
		// keep their places.
		helper.assertValueEqual(copy.fuel.getSlots(), 90, "fuel slots");
		helper.assertValueEqual(copy.output.getSlots(), 135, "output slots");
		// inputView is the part of the input exposed as live, which at Tier 2 matches the saved 27
		// slots.
		helper.assertValueEqual(copy.inputView.getSlots(), 27, "live input slots (Tier 2)");
		helper.assertTrue(ItemStack.matches(copy.input.getStackInSlot(3), new ItemStack(Items.DIAMOND, 5)), "input slot 3");
		helper.assertTrue(ItemStack.matches(copy.fuel.getStackInSlot(17), new ItemStack(Items.COAL, 29)), "fuel slot 17");
		helper.assertTrue(ItemStack.matches(copy.output.getStackInSlot(0), new ItemStack(Items.COPPER_INGOT, 7)), "output slot 0");
		helper.assertTrue(ItemStack.matches(copy.output.getStackInSlot(26), new ItemStack(Items.IRON_INGOT, 50)), "output slot 26");
		// 5 + 29 + 7 + 50 = 91. count sums over every slot, so an item that loaded twice or into
		// an extra slot would push the total past 91.
		helper.assertValueEqual(count(copy.input, Items.DIAMOND) + count(copy.fuel, Items.COAL)
			+ count(copy.output, Items.COPPER_INGOT) + count(copy.output, Items.IRON_INGOT), 91, "items in the slots");
		// The tier comes from the tier_2_upgrade stack in the saved upgrade inventory.
		helper.assertTrue(copy.currentTier() == Tier.TIER_2, "tier");
		// growth reads the Heart stack's growth component, stored as 1234 in the fixture.
		helper.assertValueEqual(growth(copy.heart.getStackInSlot(0)), 1234, "Heart growth");
		helper.assertValueEqual(copy.backstock.size(), 1, "backstock");
		helper.assertTrue(ItemStack.matches(copy.backstock.get(0), new ItemStack(Items.GOLD_INGOT, 3)), "backstock item");
		// The saved burn_time of 1454 must come back unchanged, separate from its burn_value of
		// 1600.
		helper.assertValueEqual(copy.burnTimeRemaining, 1454, "burn time");
		helper.succeed();
	}

	/// The 1.0.0 recipes list loads as 20 raw gold recipes in flight, which then finish: 20 gold ingots and 20 more Heart growth.
	@GameTest(template = EMPTY, timeoutTicks = 200)
	public static void old_recipes_list_loads_and_finishes(GameTestHelper helper) throws Exception
	{
		var core = formedCore(helper);
		var legacy = TagParser.parseTag("""
			{backstock:[{count:3,id:"minecraft:gold_ingot"}],burn_time:1454,burn_value:1600,colossal_growth_carry:0.0d,colossal_heart:{Items:[{Slot:0,components:{"colossalfurnace:growth":1234},count:1,id:"colossalfurnace:unfinished_tier_4_upgrade"}],Size:1},colossal_heat_carry:0.6666666666666663d,colossal_progress_carry:0.5d,colossal_upgrade:{Items:[{Slot:0,count:1,id:"colossalfurnace:tier_2_upgrade"}],Size:1},fuel:{Items:[{Slot:17,count:29,id:"minecraft:coal"}],Size:18},id:"colossalfurnace:colossal_furnace_core",input:{Items:[{Slot:3,count:5,id:"minecraft:diamond"}],Size:27},multiprocess_upgrades:{Items:[],Size:1},output:{Items:[{Slot:0,count:7,id:"minecraft:copper_ingot"},{Slot:26,count:50,id:"minecraft:iron_ingot"}],Size:27,xp:0.0f},recipes:[{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}},{inputs:[{count:1,id:"minecraft:raw_gold"}],progress:22,recipe:{experience:1.0f,group:"gold_ingot",ingredients:[{count:1,item:"minecraft:raw_gold"}],results:[{count:1,id:"minecraft:gold_ingot"}]}}],x:-3302941,y:-56,z:11409918}
			""");
		// Guards the fixture, so the old recipes list is what gets converted.
		helper.assertTrue(legacy.contains("recipes"), "fixture has no recipes list");
		// Loads into the core that is already in the level rather than a copy, so it keeps ticking
		// and the old recipes actually finish.
		core.loadWithComponents(legacy, helper.getLevel().registryAccess());
		// Each entry of the old list becomes one in-flight recipe with its saved progress of 22.
		helper.assertValueEqual(core.inFlightRecipes.size(), 20, "raw gold in flight after loading");
		for (var recipe : core.inFlightRecipes)
		{
			helper.assertValueEqual(recipe.progress(), 22, "progress");
			helper.assertTrue(recipe.inputs().get(0).is(Items.RAW_GOLD), "input");
		}
		// succeedWhen re-runs these checks every tick until they all pass, or the 200-tick timeout
		// fails the test.
		helper.succeedWhen(() ->
		{
			helper.assertTrue(core.inFlightRecipes.isEmpty(), "still cooking");
			// The fixture's output holds only copper and iron, so every gold ingot counted here
			// came from the finished recipes.
			helper.assertValueEqual(count(core.output, Items.GOLD_INGOT), 20, "gold ingots");
			// Growth rises by one for each finished raw gold recipe: 1234 + 20 = 1254.
			helper.assertValueEqual(growth(core.heart.getStackInSlot(0)), 1254, "Heart growth (1,234 + 20)");
		});
	}

	/// A Tier 5 batch of 1728 recipes in flight, with full live inventories, saves in under 20 KB and reloads intact. The log line
	/// sets the save size beside the size of the same recipes in the 1.0.0 in-flight list.
	@GameTest(template = EMPTY, timeoutTicks = 100)
	public static void full_tier5_save_under_20kb(GameTestHelper helper)
	{
		var core = formedCore(helper);
		fillTier5Batch(core);
		// After five ticks the whole batch has started and the 1728 raw iron has left the input,
		// which frees the input slots for refilling.
		helper.runAfterDelay(5, () ->
		{
			helper.assertValueEqual(core.inFlightRecipes.size(), 1728, "in flight");
			// fill the live inventories: 27 input, 27 output and 18 fuel stacks
			for (int slot = 0; slot < 27; slot++)
			{
				core.input.setStackInSlot(slot, new ItemStack(Items.RAW_COPPER, 64));
				core.output.setStackInSlot(slot, new ItemStack(Items.IRON_INGOT, 64));
			}
			for (int slot = 0; slot < 18; slot++)
				core.fuel.setStackInSlot(slot, new ItemStack(Items.COAL, 64));
			var registries = helper.getLevel().registryAccess();
			var tag = core.saveWithFullMetadata(registries);
			// Measured with nbtBytes, so the figure is the uncompressed size including the 3-byte
			// root header.
			int size = nbtBytes(tag);
			// Encodes the same in-flight list with the old list codec to measure what the old
			// format would cost. result() is empty if encoding fails, and the log then shows -1.
			var oldTag = JumboFurnaceCoreBlockEntity.INFLIGHT_RECIPES_CODEC
				.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), core.inFlightRecipes).result();
			int oldSize = oldTag.map(SaveGameTests::nbtBytes).orElse(-1);
			LOGGER.info("[CF] full Tier 5 save: {} bytes (1.0.0-style in-flight list alone: {} bytes)", size, oldSize);
			// The limit is 20 × 1024 = 20480 bytes for the whole save, inventories and all.
			helper.assertTrue(size < 20 * 1024, "full Tier 5 save is " + size + " bytes");

			var copy = reload(helper, core, tag);
			helper.assertValueEqual(copy.inFlightRecipes.size(), 1728, "in flight after reload");
			// Checks the last recipe, index 1727, so a list cut short on reload would fail here.
			helper.assertValueEqual(copy.inFlightRecipes.get(1727).progress(), core.inFlightRecipes.get(1727).progress(), "progress after reload");
			helper.assertValueEqual(count(copy.input, Items.RAW_COPPER), 1728, "inputs after reload");
			helper.assertValueEqual(count(copy.output, Items.IRON_INGOT), 1728, "outputs after reload");
			helper.assertValueEqual(count(copy.fuel, Items.COAL), 1152, "fuel after reload");
			helper.succeed();
		});
	}

	/// Times the start of a full Tier 5 batch in one tick and logs it. The one second limit only guards against a runaway slowdown.
	@GameTest(template = EMPTY)
	public static void batch_start_timing(GameTestHelper helper)
	{
		var core = formedCore(helper);
		fillTier5Batch(core);
		// Times one direct tick() call outside the game loop, so only the batch start is measured.
		long t0 = System.nanoTime();
		core.tick();
		// Integer division to microseconds: 2,345,678 ns gives 2345 µs.
		long micros = (System.nanoTime() - t0) / 1000;
		LOGGER.info("[CF] Tier 5 batch start: {} recipes in one tick, {} µs", core.inFlightRecipes.size(), micros);
		helper.assertValueEqual(core.inFlightRecipes.size(), 1728, "recipes started in one tick");
		// All 1728 raw iron must leave the input within that single tick.
		helper.assertValueEqual(count(core.input, Items.RAW_IRON), 0, "raw iron left");
		// 1_000_000 µs is one second.
		helper.assertTrue(micros < 1_000_000, "batch start took " + micros + " µs");
		helper.succeed();
	}

	/// Slots above the active tier are hidden from item handlers, hoppers and comparators.
	@GameTest(template = EMPTY, timeoutTicks = 100)
	public static void automation_and_comparators_ignore_frozen_slots(GameTestHelper helper)
	{
		var core = formedCore(helper);
		core.upgrade.setStackInSlot(0, new ItemStack(ModContent.TIER_5_UPGRADE.get()));
		// Stacks go only into slots 30, 50 and 100, which the test treats as frozen. Every live
		// slot starts empty.
		core.input.setStackInSlot(30, new ItemStack(Items.DIAMOND, 64));
		core.fuel.setStackInSlot(50, new ItemStack(Items.COAL, 64));
		core.output.setStackInSlot(100, new ItemStack(Items.IRON_INGOT, 64));

		// item handlers show only live slots: 27 from above and below, 18 from the sides
		var level = helper.getLevel();
		for (var side : Direction.values())
		{
			// Every side is queried on the same block, so the differing counts come from the side
			// alone.
			var handler = level.getCapability(Capabilities.ItemHandler.BLOCK, helper.absolutePos(MIN.offset(0, 1, 2)), side);
			int expected = side == Direction.UP ? 27 : side == Direction.DOWN ? 27 : 18;
			helper.assertValueEqual(handler.getSlots(), expected, "live slots seen from " + side);
		}

		// comparators: the stacks in frozen slots give no signal on any layer
		for (int y = 0; y < 6; y++)
		{
			// Layers y 0 to 5 are read in one column, x 0 and z 2 from MIN. Live slots are empty
			// at this point, so any nonzero reading could only come from the frozen stacks.
			var pos = helper.absolutePos(MIN.offset(0, y, 2));
			helper.assertValueEqual(level.getBlockState(pos).getAnalogOutputSignal(level, pos), 0, "comparator signal at layer " + y);
		}

		// hoppers: with the live input full, the top hopper must not push into frozen input slots, and the bottom hopper must not
		// pull from frozen output slots
		for (int i = 0; i < 27; i++)
			core.input.setStackInSlot(i, new ItemStack(Items.DIAMOND, 64));
		// The top hopper sits one block above the structure's top layer and faces down, so it
		// pushes into the block beneath it.
		var topHopper = MIN.offset(1, 6, 4);
		// The bottom hopper sits below the structure, where a hopper pulls from the container
		// above it.
		var bottomHopper = MIN.offset(4, -1, 1);
		helper.setBlock(topHopper, Blocks.HOPPER.defaultBlockState()
			.setValue(HopperBlock.FACING, Direction.DOWN));
		((HopperBlockEntity) helper.getBlockEntity(topHopper)).setItem(0, new ItemStack(Items.DIAMOND, 5));
		helper.setBlock(bottomHopper, Blocks.HOPPER.defaultBlockState()
			.setValue(HopperBlock.FACING, Direction.DOWN));
		// Sixty ticks gives the hoppers many transfer attempts, since a vanilla hopper moves an
		// item every 8 ticks.
		helper.runAfterDelay(60, () ->
		{
			helper.assertValueEqual(((HopperBlockEntity) helper.getBlockEntity(topHopper)).countItem(Items.DIAMOND),
				5, "diamonds still in the top hopper");
			// Slot 27 is the first slot past the live input range, the first place an overflowing
			// push would land.
			helper.assertTrue(core.input.getStackInSlot(27).isEmpty(), "hopper filled frozen input slot 27");
			// Only frozen slot 100 holds iron ingots, so any iron in the bottom hopper would have
			// come from a frozen slot.
			helper.assertValueEqual(((HopperBlockEntity) helper.getBlockEntity(bottomHopper))
				.countItem(Items.IRON_INGOT), 0, "hopper pulled from a frozen output slot");
			// and the frozen items themselves never moved
			helper.assertValueEqual(core.output.getStackInSlot(100).getCount(), 64, "frozen output slot");
			helper.assertValueEqual(core.fuel.getStackInSlot(50).getCount(), 64, "frozen fuel slot");
			// the live input is full now, so the comparator gives a full signal
			int top = level.getBlockState(helper.absolutePos(MIN.offset(0, 5, 2)))
				.getAnalogOutputSignal(level, helper.absolutePos(MIN.offset(0, 5, 2)));
			// 15 is the highest comparator value. Layer 5 is the same position that read 0 before
			// the live input was filled.
			helper.assertValueEqual(top, 15, "comparator on a full live input");
			helper.succeed();
		});
	}

	/// Items in frozen slots never start a cook or burn, and only the live fuel slots count toward overheating.
	@GameTest(template = EMPTY, timeoutTicks = 200)
	public static void frozen_slots_do_not_cook_burn_or_overheat(GameTestHelper helper)
	{
		var core = formedCore(helper);
		core.upgrade.setStackInSlot(0, new ItemStack(ModContent.TIER_5_UPGRADE.get()));
		// raw iron in a frozen input slot, coal in a frozen fuel slot
		core.input.setStackInSlot(40, new ItemStack(Items.RAW_IRON, 64));
		// Slots 40 and 60 lie past the 27 live input and 18 live fuel slots.
		core.fuel.setStackInSlot(60, new ItemStack(Items.COAL, 64));

		// A hundred ticks would be ample for the coal to be lit and the raw iron to start if those
		// slots were live.
		helper.runAfterDelay(100, () ->
		{
			helper.assertValueEqual(core.input.getStackInSlot(40).getCount(), 64, "raw iron in a frozen input slot");
			helper.assertValueEqual(core.fuel.getStackInSlot(60).getCount(), 64, "coal in a frozen fuel slot");
			helper.assertTrue(core.inFlightRecipes.isEmpty(), "something started from a frozen slot");
			// A burn time of 0 means the frozen coal was never taken as fuel.
			helper.assertValueEqual(core.burnTimeRemaining, 0, "burn time from frozen fuel");

			// every fuel slot stocked except live slot 5: not overheated
			for (int i = 0; i < 90; i++)
				core.fuel.setStackInSlot(i, i == 5 ? ItemStack.EMPTY : new ItemStack(Items.DIAMOND_BLOCK, 1));
			// Gives the core a burn time set by hand for both overheat checks, which read
			// isOverheated directly with no ticking in between.
			core.burnTimeRemaining = 100;
			// Here 89 of the 90 slots hold a diamond block, including all 72 frozen ones. One
			// empty live slot still keeps the core from overheating, so frozen slots add nothing.
			helper.assertFalse(core.isOverheated(), "overheated with a live fuel slot empty");

			// all live slots stocked and the frozen ones empty: overheated
			core.fuel.setStackInSlot(5, new ItemStack(Items.DIAMOND_BLOCK, 1));
			// Now slots 0 to 17 are full and 18 to 89 are empty, so overheating can come only from
			// the live slots.
			for (int i = 18; i < 90; i++)
				core.fuel.setStackInSlot(i, ItemStack.EMPTY);
			helper.assertTrue(core.isOverheated(), "all 18 live fuel slots stocked");

			// clean up
			core.burnTimeRemaining = 0;
			// Empties all 90 fuel slots so the diamond blocks placed by hand do not stay in the
			// core.
			for (int i = 0; i < 90; i++)
				core.fuel.setStackInSlot(i, ItemStack.EMPTY);
			helper.succeed();
		});
	}
}
