/*
 * Exercises the Colossal Furnace in live game tests: forming and refusing the 216-block cube,
 * breaking and spilling, Jumbo Furnace mold recipes, crafting layouts, smelting batches and fuel
 * use, inventory faces and hoppers, pistons, save and reload, tier upgrades, the upgrade and Heart
 * slots, growth, and the creative tab. Most tests start from formedCore. It builds the cube at MIN
 * through buildByPlayer and returns the core block entity, whose input, fuel, output, upgrade and
 * heart handlers the tests then fill and read directly. Results are tallied with count over item
 * handlers and with droppedItems over item entities inside the test bounds. Timed tests record
 * start and finish ticks from onEachTick into single-element arrays. They compare those ticks in
 * succeedWhen, which retries each tick until its assertions pass or the timeout ends the test.
 */
package com.vallevan.colossalfurnace.gametest;

import com.mojang.datafixers.util.Pair;
import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.block.ColossalFurnaceBlock;
import com.vallevan.colossalfurnace.block.ColossalFurnaceCoreBlockEntity;
import com.vallevan.colossalfurnace.block.ColossalStructure;
import com.vallevan.colossalfurnace.menu.ColossalFurnaceMenu;
import com.vallevan.colossalfurnace.tier.Growth;
import com.vallevan.colossalfurnace.tier.Tier;
import com.vallevan.colossalfurnace.tier.TierStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.commoble.jumbofurnace.JumboFurnace;
import net.commoble.jumbofurnace.jumbo_furnace.JumboFurnaceCoreBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

@GameTestHolder("colossalfurnace")
@PrefixGameTestTemplate(false)
public class ColossalFurnaceGameTests {

    /**
     * Every test in the class runs in this template, so each one starts from the same blank space
     * and builds everything it needs itself.
     */
    private static final String EMPTY = "empty";
    /**
     * Lowest corner of the furnace cube in test-local coordinates. Every position below is written
     * as an offset from it, and code that talks to the level directly converts with absolutePos
     * first.
     */
    static final BlockPos MIN = new BlockPos(3, 2, 3);
    /**
     * Offset (2,5,2) gives (5,7,5) in test space, a block on the cube's top layer. buildByPlayer
     * holds it back so it can be placed last.
     */
    private static final BlockPos LAST = MIN.offset(2, 5, 2);

    /**
     * Positions come from ColossalStructure, so these tests walk the same cube the mod uses. The
     * forming and drop tests expect the list to hold 216 entries.
     */
    static List<BlockPos> cube() {
        return ColossalStructure.positions(MIN);
    }

    /** Sets every block of the cube but the last, then has a player place the last one. */
    static void buildByPlayer(GameTestHelper helper, BlockPos... skip) {
        // List.of gives an immutable list, so the varargs are copied into an ArrayList before LAST
        // is added. Callers pass extra positions to leave a gap, as the 215-block test does with
        // MIN.
        List<BlockPos> skipped = new ArrayList<>(List.of(skip));
        skipped.add(LAST);
        // Every position not skipped gets a loose furnace block through setBlock, which only sets
        // the state. The cube is completed by the player placement below.
        for (BlockPos pos : cube()) {
            if (!skipped.contains(pos)) {
                helper.setBlock(pos, ModContent.FURNACE_BLOCK_BLOCK.get());
            }
        }
        // A survival mock player holding 64 blocks makes the last placement through the item's
        // normal use path rather than a raw setBlock.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack stack = new ItemStack(ModContent.FURNACE_BLOCK_ITEM.get(), 64);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The helper offsets LAST.above() by DOWN, so the click targets LAST itself. If this
        // placement does not complete a cube, formedCore finds no core and the test fails.
        helper.placeAt(player, stack, LAST.above(), Direction.DOWN);
    }

    /**
     * Builds the full cube and returns the core block entity. The tests expect it at local offset
     * (2,2,2), which is (5,4,5) in test space.
     */
    static ColossalFurnaceCoreBlockEntity formedCore(GameTestHelper helper) {
        buildByPlayer(helper);
        BlockEntity be = helper.getBlockEntity(MIN.offset(2, 2, 2));
        if (be instanceof ColossalFurnaceCoreBlockEntity core) return core;
        // helper.fail throws, so the throw below never runs. It only gives the method a
        // return-or-throw on every path.
        helper.fail("no Colossal Furnace core after building 216 blocks");
        throw new IllegalStateException();
    }

    /**
     * Adds up the counts of every stack of the item across all slots, so an item split over
     * several slots is summed. A handler with no slots gives 0.
     */
    static int count(IItemHandler handler, Item item) {
        int total = 0;
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (stack.is(item)) total += stack.getCount();
        }
        return total;
    }

    /**
     * Collects every item entity inside the test bounds (the filter accepts all of them) and
     * merges counts per item. For example, entities holding 64, 64 and 88 furnace blocks total
     * 216.
     */
    static Map<Item, Integer> droppedItems(GameTestHelper helper) {
        Map<Item, Integer> totals = new HashMap<>();
        for (ItemEntity entity : helper.getLevel().getEntities(EntityType.ITEM, helper.getBounds(), e -> true)) {
            ItemStack stack = entity.getItem();
            totals.merge(stack.getItem(), stack.getCount(), Integer::sum);
        }
        return totals;
    }

    // ---- forming ----

    @GameTest(template = EMPTY)
    public static void forms_from_216_blocks(GameTestHelper helper) {
        // Builds the whole cube. Every position that turned into the formed block must store its
        // own local offset and share one FACING, 216 positions must be formed, and exactly one
        // core block entity may exist.
        buildByPlayer(helper);

        int formed = 0;
        // Starts as null, so the first formed block sets the facing that every later one is
        // compared against.
        Direction facing = null;
        for (BlockPos pos : cube()) {
            BlockState state = helper.getBlockState(pos);
            if (state.is(ModContent.COLOSSAL_FURNACE_BLOCK.get())) {
                formed++;
                // Local offset is the position minus MIN. For example, the block at (8,7,3) in
                // test space must hold X=5, Y=5, Z=0.
                BlockPos local = pos.subtract(MIN);
                helper.assertTrue(
                        state.getValue(ColossalFurnaceBlock.X) == local.getX()
                                && state.getValue(ColossalFurnaceBlock.Y) == local.getY()
                                && state.getValue(ColossalFurnaceBlock.Z) == local.getZ(),
                        "wrong offset stored at " + local
                );
                if (facing == null) facing = state.getValue(ColossalFurnaceBlock.FACING);
                helper.assertTrue(facing == state.getValue(ColossalFurnaceBlock.FACING), "mixed facings");
            }
        }
        helper.assertValueEqual(formed, 216, "formed blocks");

        // Each cube position is asked for its block entity in the level. Only one of them may
        // carry the core type.
        int cores = 0;
        for (BlockPos pos : cube()) {
            if (helper.getLevel().getBlockEntity(helper.absolutePos(pos)) instanceof ColossalFurnaceCoreBlockEntity) {
                cores++;
            }
        }
        helper.assertValueEqual(cores, 1, "core block entities");
        helper.succeed();
    }

    @GameTest(template = EMPTY)
    public static void does_not_form_from_215_blocks(GameTestHelper helper) {
        // Leaves out MIN, the cube's lowest corner, so the player's placement completes only 215
        // of the 216 positions. Nothing may form, and all 215 loose blocks must remain as placed.
        buildByPlayer(helper, MIN);

        int loose = 0;
        for (BlockPos pos : cube()) {
            BlockState state = helper.getBlockState(pos);
            helper.assertFalse(state.is(ModContent.COLOSSAL_FURNACE_BLOCK.get()), "formed with only 215 blocks");
            if (state.is(ModContent.FURNACE_BLOCK_BLOCK.get())) loose++;
        }
        helper.assertValueEqual(loose, 215, "loose blocks");
        helper.succeed();
    }

    // ---- breaking + dropping 216 ----

    @GameTest(template = EMPTY)
    public static void breaking_any_block_drops_216_and_spills(GameTestHelper helper) {
        // Fills a formed furnace, then destroys one block and expects the whole cube to vanish and
        // drop 216 blocks plus every stored stack.
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);

        // Input slots 0 and 26 are the first and last of the 27 the input view exposes, and fuel
        // slot 17 is the last of 18. The messages below number slots from 1, so index 26 is
        // reported as slot 27.
        core.input.setStackInSlot(0, new ItemStack(Items.DIAMOND, 10));
        core.input.setStackInSlot(26, new ItemStack(Items.EMERALD, 7));
        core.fuel.setStackInSlot(17, new ItemStack(Items.COAL, 5));
        // Three ingots go into the output through insertCraftResult, so the spill covers all three
        // inventories.
        core.output.insertCraftResult(new ItemStack(Items.IRON_INGOT, 3), false);

        // Break an edge block; any block breaks the whole furnace.
        helper.getLevel().destroyBlock(helper.absolutePos(MIN.offset(5, 3, 0)), true);

        // Two ticks later, the whole cube is gone.
        helper.runAfterDelay(2, () -> {
            // Two ticks after only local (5,3,0) was destroyed, every cube position must be air.
            for (BlockPos pos : cube()) {
                helper.assertBlockPresent(Blocks.AIR, pos);
            }

            // All drops are tallied at once. Each expected count matches exactly what was placed
            // in the cube's inventories, so nothing may be lost or duplicated on break.
            Map<Item, Integer> drops = droppedItems(helper);
            helper.assertValueEqual(drops.getOrDefault(ModContent.FURNACE_BLOCK_ITEM.get(), 0), 216, "dropped Colossal Furnace Blocks");
            helper.assertValueEqual(drops.getOrDefault(Items.DIAMOND, 0), 10, "spilled diamonds (input)");
            helper.assertValueEqual(drops.getOrDefault(Items.EMERALD, 0), 7, "spilled emeralds (input slot 27)");
            helper.assertValueEqual(drops.getOrDefault(Items.COAL, 0), 5, "spilled coal (fuel slot 18)");
            helper.assertValueEqual(drops.getOrDefault(Items.IRON_INGOT, 0), 3, "spilled ingots (output)");

            helper.succeed();
        });
    }

    @GameTest(template = EMPTY)
    public static void breaking_the_core_also_drops_216(GameTestHelper helper) {
        // Same check from the core position (2,2,2): destroying the core block must also drop 216
        // blocks.
        formedCore(helper);
        helper.getLevel().destroyBlock(helper.absolutePos(MIN.offset(2, 2, 2)), true);
        helper.runAfterDelay(2, () -> {
            helper.assertValueEqual(droppedItems(helper).getOrDefault(ModContent.FURNACE_BLOCK_ITEM.get(), 0), 216, "dropped blocks");
            helper.succeed();
        });
    }

    // ---- Jumbo Furnace ----

    private static JumboFurnaceCoreBlockEntity buildJumboFurnace(GameTestHelper helper) {
        // The Jumbo core sits at local (5,3,5). getStatesForFurnace returns position and state
        // pairs for the whole furnace around that core, and flag 3 makes each setBlock notify
        // neighbours and clients.
        BlockPos core = helper.absolutePos(new BlockPos(5, 3, 5));
        ServerLevel level = helper.getLevel();
        for (Pair<BlockPos, BlockState> pair : JumboFurnace.get().jumboFurnaceBlock.get().getStatesForFurnace(core)) {
            level.setBlock(pair.getFirst(), pair.getSecond(), 3);
        }
        // The core block entity is expected at the given centre position. Otherwise helper.fail
        // throws, and the throw below only satisfies the compiler.
        if (level.getBlockEntity(core) instanceof JumboFurnaceCoreBlockEntity jumbo) return jumbo;
        helper.fail("Jumbo Furnace did not build");
        throw new IllegalStateException();
    }

    @GameTest(template = EMPTY, timeoutTicks = 400)
    public static void jumbo_furnace_with_mold_makes_fragment(GameTestHelper helper) {
        // 64 furnaces plus one mold must give exactly one fragment and return the mold to the
        // output. All 64 furnaces must be used and no Jumbo Furnace items made, so the mold recipe
        // wins over the stock one for the same furnaces.
        JumboFurnaceCoreBlockEntity jumbo = buildJumboFurnace(helper);
        jumbo.input.setStackInSlot(0, new ItemStack(Items.FURNACE, 64));
        jumbo.input.setStackInSlot(1, new ItemStack(ModContent.FRAGMENT_MOLD_ITEM.get()));
        jumbo.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 4));

        // succeedWhen re-runs this block every tick until all four assertions pass, or the
        // 400-tick timeout fails the test.
        helper.succeedWhen(() -> {
            helper.assertValueEqual(count(jumbo.output, ModContent.FRAGMENT_ITEM.get()), 1, "fragments");
            helper.assertValueEqual(count(jumbo.output, ModContent.FRAGMENT_MOLD_ITEM.get()), 1, "mold returned");
            helper.assertValueEqual(count(jumbo.output, JumboFurnace.get().jumboFurnaceItem.get()), 0, "jumbo furnaces");
            helper.assertValueEqual(count(jumbo.input, Items.FURNACE), 0, "furnaces left");
        });
    }

    /**
     * Without a mold the stock output must appear: 2 Jumbo Furnace items and 10 furnaces left
     * over. That means each one took 27 furnaces (64 - 10 = 54 = 2 × 27), which needs the longer
     * 700-tick timeout.
     */
    @GameTest(template = EMPTY, timeoutTicks = 700)
    public static void jumbo_furnace_without_mold_is_stock(GameTestHelper helper) {
        JumboFurnaceCoreBlockEntity jumbo = buildJumboFurnace(helper);
        jumbo.input.setStackInSlot(0, new ItemStack(Items.FURNACE, 64));
        jumbo.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 4));

        // Checked on every tick, so a fragment that shows up even briefly fails the test, not only
        // one present at the end.
        helper.onEachTick(() -> helper.assertValueEqual(
                count(jumbo.output, ModContent.FRAGMENT_ITEM.get()), 0, "fragment made without a mold"));
        helper.succeedWhen(() -> {
            helper.assertValueEqual(count(jumbo.output, JumboFurnace.get().jumboFurnaceItem.get()), 2, "jumbo furnaces");
            helper.assertValueEqual(count(jumbo.input, Items.FURNACE), 10, "furnaces left");
        });
    }

    // ---- crafting ----

    private static ItemStack craft(GameTestHelper helper, Item... grid) {
        // The grid is read row by row into a 3×3 input, with null for an empty cell. For example,
        // craft(f,f,f,f,null,f,f,f,f) is a ring around a hollow centre.
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : grid) stacks.add(item == null ? ItemStack.EMPTY : new ItemStack(item));
        CraftingInput input = CraftingInput.of(3, 3, stacks);
        ServerLevel level = helper.getLevel();
        // The first matching crafting recipe is assembled into its result. With no match the
        // Optional is empty and EMPTY comes back, which the recipe tests use to show a layout is
        // refused.
        return level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(holder -> holder.value().assemble(input, level.registryAccess()))
                .orElse(ItemStack.EMPTY);
    }

    @GameTest(template = EMPTY)
    public static void eight_fragments_make_eight_blocks(GameTestHelper helper) {
        Item f = ModContent.FRAGMENT_ITEM.get();
        // Eight fragments around the empty centre must give one stack of 8 furnace blocks, one
        // block per fragment.
        ItemStack result = craft(helper, f, f, f, f, null, f, f, f, f);
        helper.assertTrue(result.is(ModContent.FURNACE_BLOCK_ITEM.get()), "ring of fragments made " + result);
        helper.assertValueEqual(result.getCount(), 8, "blocks per craft");
        helper.succeed();
    }

    @GameTest(template = EMPTY)
    public static void fragment_mold_recipe(GameTestHelper helper) {
        Item i = Items.IRON_INGOT;
        Item s = Items.SMOOTH_STONE;
        Item f = Items.FURNACE;
        // Iron corners, smooth stone edges and a furnace centre must make exactly one mold.
        ItemStack result = craft(helper, i, s, i, s, f, s, i, s, i);
        helper.assertTrue(result.is(ModContent.FRAGMENT_MOLD_ITEM.get()), "I S I / S F S / I S I made " + result);
        helper.assertValueEqual(result.getCount(), 1, "molds per craft");
        // getDefaultMaxStackSize reads the item's default stack limit, which must be 64 for the
        // mold.
        helper.assertTrue(ModContent.FRAGMENT_MOLD_ITEM.get().getDefaultMaxStackSize() == 64, "mold stacks to 64");
        helper.succeed();
    }

    // ---- smelting ----

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void smelts_512_at_once_in_5_seconds(GameTestHelper helper) {
        // The upgrade slot is left empty, so this measures the base tier.
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        // Nine full stacks put 9 × 64 = 576 raw iron into the first nine input slots.
        for (int i = 0; i < 9; i++) {
            core.input.setStackInSlot(i, new ItemStack(Items.RAW_IRON, 64));
        }
        core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 64));

        // Single-element arrays let the tick lambda update the start and finish ticks, since a
        // lambda may only capture effectively final locals. -1 marks a tick not seen yet.
        long[] started = {-1};
        long[] finished = {-1};
        helper.onEachTick(() -> {
            // The first tick with any in-flight recipe counts as the start. At that moment 512
            // recipes must be running and 576 - 512 = 64 raw iron must still wait in the input.
            if (started[0] < 0 && !core.inFlightRecipes.isEmpty()) {
                started[0] = helper.getTick();
                // One recipe per item.
                helper.assertValueEqual(core.inFlightRecipes.size(), 512, "recipes started at once");
                helper.assertValueEqual(count(core.input, Items.RAW_IRON), 64, "raw iron left waiting");
            }
            // The first tick on which any ingot is in the output counts as the finish. The start
            // and finish are each recorded only once.
            if (finished[0] < 0 && count(core.output, Items.IRON_INGOT) > 0) {
                finished[0] = helper.getTick();
            }
        });
        helper.succeedWhen(() -> {
            // Until a finish tick has been recorded this throws, and succeedWhen simply tries
            // again on the next tick.
            helper.assertTrue(finished[0] > 0, "not finished yet");
            // 100L keeps both sides Long, because assertValueEqual compares with equals and an
            // Integer 100 never equals a Long. 100 ticks is the five seconds in the test name at
            // 20 ticks per second.
            helper.assertValueEqual(finished[0] - started[0], 100L, "ticks per cycle");
            helper.assertValueEqual(count(core.output, Items.IRON_INGOT), 512, "ingots in the first cycle");
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void sixteen_items_per_coal(GameTestHelper helper) {
        // 16 raw iron and one coal must give exactly 16 ingots, with the coal used up and no burn
        // time left. One coal therefore pays for 16 items and nothing more.
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        core.input.setStackInSlot(0, new ItemStack(Items.RAW_IRON, 16));
        core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 1));

        helper.succeedWhen(() -> {
            helper.assertValueEqual(count(core.output, Items.IRON_INGOT), 16, "ingots from one coal");
            helper.assertValueEqual(core.burnTimeRemaining, 0, "burn time left over");
            helper.assertValueEqual(count(core.fuel, Items.COAL), 0, "coal left");
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void one_coal_is_not_enough_for_seventeen(GameTestHelper helper) {
        // With 17 items and one coal, by tick 250 no ingot may exist and all 17 recipes must still
        // be in flight, stalled rather than partly cooked.
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        core.input.setStackInSlot(0, new ItemStack(Items.RAW_IRON, 17));
        core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 1));

        // Plenty of time for it to cook if it ever could.
        helper.runAtTickTime(250, () -> {
            helper.assertValueEqual(count(core.output, Items.IRON_INGOT), 0, "ingots");
            helper.assertValueEqual(core.inFlightRecipes.size(), 17, "stalled recipes");
            helper.succeed();
        });
    }

    // ---- automation ----

    @GameTest(template = EMPTY)
    public static void item_access_on_every_face(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        ServerLevel level = helper.getLevel();

        // Counts every outside face checked. The six sides of the cube are 6 × 6 faces each, so
        // 216 are expected.
        int faces = 0;
        for (BlockPos pos : cube()) {
            for (Direction dir : Direction.values()) {
                // Only faces that look out of the cube.
                if (cube().contains(pos.relative(dir))) continue;
                // The capability at each outer block and side must be the very handler instance
                // the core returns for that direction. The == comparison checks identity, not just
                // matching contents.
                IItemHandler handler = level.getCapability(
                        Capabilities.ItemHandler.BLOCK, helper.absolutePos(pos), dir);
                helper.assertTrue(handler == core.getItemHandler(dir),
                        "wrong/no item handler at " + pos + " " + dir);
                faces++;
            }
        }
        helper.assertValueEqual(faces, 216, "outside faces checked");
        helper.succeed();
    }

    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void hoppers_work_on_every_face(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);

        // Two gold ingots start in the output for the bottom hopper to pull out.
        core.output.insertCraftResult(new ItemStack(Items.GOLD_INGOT, 2), false);

        // The cube's layers run from local y 0 to 5 (LAST sits at y 5), so y 6 is just above the
        // top face and y -1 just below the bottom face.
        BlockPos top = MIN.offset(1, 6, 4);      // above the top face, pushes into input
        BlockPos bottom = MIN.offset(4, -1, 1);  // below the bottom face, pulls out of output
        // Each side hopper sits one block outside a different side and faces into it. They are
        // west of x 0 facing east, east of x 5 facing west, north of z 0 facing south, and south
        // of z 5 facing north, each holding one charcoal.
        Map<BlockPos, Direction> sides = Map.of( // sides, push into fuel
                MIN.offset(-1, 1, 2), Direction.EAST,
                MIN.offset(6, 4, 3), Direction.WEST,
                MIN.offset(5, 0, -1), Direction.SOUTH,
                MIN.offset(0, 5, 6), Direction.NORTH
        );

        // The top hopper faces down into the top face and holds 2 cobblestone to push in.
        helper.setBlock(top, Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.DOWN));
        ((HopperBlockEntity) helper.getBlockEntity(top)).setItem(0, new ItemStack(Items.COBBLESTONE, 2));

        sides.forEach((pos, facing) -> {
            helper.setBlock(pos, Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, facing));
            ((HopperBlockEntity) helper.getBlockEntity(pos)).setItem(0, new ItemStack(Items.CHARCOAL, 1));
        });

        // The bottom hopper faces down into open space, so it only pulls from the cube above and
        // keeps what it pulls.
        helper.setBlock(bottom, Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.DOWN));

        helper.succeedWhen(() -> {
            // Every feeding hopper must end up empty, so each face it touches has to take its
            // item.
            helper.assertTrue(((HopperBlockEntity) helper.getBlockEntity(top)).isEmpty(), "top hopper not emptied");
            for (BlockPos pos : sides.keySet()) {
                helper.assertTrue(((HopperBlockEntity) helper.getBlockEntity(pos)).isEmpty(), "side hopper not emptied at " + pos);
            }

            HopperBlockEntity below = (HopperBlockEntity) helper.getBlockEntity(bottom);
            helper.assertValueEqual(below.countItem(Items.GOLD_INGOT), 2, "ingots pulled out of the bottom");

            // The cobblestone went into a slot and is still there, is cooking, or has cooked by now.
            int cobble = count(core.input, Items.COBBLESTONE) + core.inFlightRecipes.size() + count(core.output, Items.STONE);
            helper.assertValueEqual(cobble, 2, "cobblestone that went in the top");
            // Four charcoal went in, but burning may already have used some. The check asks only
            // for at least one still stocked or a burn still running.
            helper.assertTrue(count(core.fuel, Items.CHARCOAL) + (core.burnTimeRemaining > 0 ? 1 : 0) >= 1, "charcoal went into fuel");
        });
    }

    // ---- pistons ----

    @GameTest(template = EMPTY, timeoutTicks = 40)
    public static void pistons_cannot_move_it(GameTestHelper helper) {
        formedCore(helper);

        // The piston sits one block west of the cube's x 0 face, facing east into it, and is
        // powered by the redstone block set west of it.
        BlockPos piston = MIN.offset(-1, 0, 2);
        helper.setBlock(piston, Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST));
        helper.setBlock(piston.west(), Blocks.REDSTONE_BLOCK);

        // After 10 ticks, well within the 40-tick timeout, all 216 positions must still hold the
        // formed block.
        helper.runAfterDelay(10, () -> {
            for (BlockPos pos : cube()) helper.assertBlockPresent(ModContent.COLOSSAL_FURNACE_BLOCK.get(), pos);
            helper.succeed();
        });
    }

    // ---- save and reload ----

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void save_and_reload_keep_contents(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);

        // Raw gold in the last input slot gives recipes to save mid-cook. Diamonds in slot 3, coal
        // in the last fuel slot and ingots in the output give plain contents to compare.
        core.input.setStackInSlot(26, new ItemStack(Items.RAW_GOLD, 40));
        core.input.setStackInSlot(3, new ItemStack(Items.DIAMOND, 5));
        core.fuel.setStackInSlot(17, new ItemStack(Items.COAL, 30));
        core.output.insertCraftResult(new ItemStack(Items.IRON_INGOT, 50), false);

        // Waits 20 ticks so recipes are in flight and progress values exist before saving.
        helper.runAfterDelay(20, () -> {
            RegistryAccess registries = helper.getLevel().registryAccess();
            // saveWithFullMetadata writes the block entity's data together with its id and
            // position, which loadStatic uses to build a new instance of the right type.
            CompoundTag tag = core.saveWithFullMetadata(registries);

            // The save must hold a "colossal_upgrade" entry even though nothing was ever put in
            // the upgrade slot.
            helper.assertTrue(tag.contains("colossal_upgrade"), "upgrade slot reserved in save data");

            // loadStatic builds a separate block entity from the tag without putting it in the
            // level, so the live core and the copy can be compared side by side.
            BlockEntity loaded = BlockEntity.loadStatic(core.getBlockPos(), core.getBlockState(), tag, registries);
            if (!(loaded instanceof ColossalFurnaceCoreBlockEntity copy)) {
                helper.fail("reloaded block entity is " + loaded);
                return;
            }

            helper.assertValueEqual(copy.inputView.getSlots(), 27, "input slots");
            helper.assertValueEqual(copy.fuelView.getSlots(), 18, "fuel slots");
            helper.assertValueEqual(copy.outputView.getSlots(), 27, "output slots");
            // The views expose 27 input, 18 fuel and 27 output slots, while the input handler
            // itself holds 135, five times 27.
            helper.assertValueEqual(copy.input.getSlots(), 135, "input slots (physical)");
            helper.assertValueEqual(copy.upgrade.getSlots(), 1, "upgrade slot");

            // Only the first 27 input slots are compared, which covers the filled slots 3 and 26.
            for (int i = 0; i < 27; i++) {
                helper.assertTrue(ItemStack.matches(core.input.getStackInSlot(i), copy.input.getStackInSlot(i)), "input slot " + i);
                helper.assertTrue(ItemStack.matches(core.output.getStackInSlot(i), copy.output.getStackInSlot(i)), "output slot " + i);
            }
            for (int i = 0; i < 18; i++) {
                helper.assertTrue(ItemStack.matches(core.fuel.getStackInSlot(i), copy.fuel.getStackInSlot(i)), "fuel slot " + i);
            }

            helper.assertValueEqual(copy.inFlightRecipes.size(), core.inFlightRecipes.size(), "in-flight recipes");
            // All 40 raw gold must be cooking after 20 ticks. Because this assertion throws
            // otherwise, the get(0) calls below always have an entry to read.
            helper.assertTrue(core.inFlightRecipes.size() == 40, "raw gold should be cooking");
            helper.assertValueEqual(copy.inFlightRecipes.get(0).progress(), core.inFlightRecipes.get(0).progress(), "recipe progress");

            // Burn time must survive the round trip too, so a reloaded furnace keeps burning the
            // coal it had started.
            helper.assertValueEqual(copy.burnTimeRemaining, core.burnTimeRemaining, "burn time");

            for (BlockPos pos : cube()) helper.assertBlockPresent(ModContent.COLOSSAL_FURNACE_BLOCK.get(), pos);
            helper.succeed();
        });
    }

    // ---- tiers ----

    /** A single item carrying the given growth. */
    static ItemStack withGrowth(Item item, int growth) {
        // Builds a single item and sets the GROWTH component on it to the given value, which
        // Growth.progress then reads back.
        ItemStack stack = new ItemStack(item);
        stack.set(ModContent.GROWTH.get(), growth);
        return stack;
    }

    /** Growth as {@link Growth#progress} reads it. */
    static int growth(ItemStack stack) {
        // Growth read from the stack. A stack without growth reads 0, as the creative-tab test
        // asserts for its plain copies.
        return Growth.progress(stack);
    }

    private static void fillTier2Ingredients(ItemStackHandler input, boolean withMold) {
        // Loads 8 furnace blocks, 64 blaze rods and 64 magma blocks into slots 0 to 2, and one
        // mold into slot 3 only when withMold is true.
        input.setStackInSlot(0, new ItemStack(ModContent.FURNACE_BLOCK_ITEM.get(), 8));
        input.setStackInSlot(1, new ItemStack(Items.BLAZE_ROD, 64));
        input.setStackInSlot(2, new ItemStack(Items.MAGMA_BLOCK, 64));
        if (withMold) input.setStackInSlot(3, new ItemStack(ModContent.FRAGMENT_MOLD_ITEM.get()));
    }

    /**
     * A successful Tier 2 craft leaves one upgrade and the returned mold in the output and no
     * ingredient in the input. The same check serves both furnace types.
     */
    private static void assertTier2Made(GameTestHelper helper, IItemHandler input, IItemHandler output) {
        helper.assertValueEqual(count(output, ModContent.TIER_2_UPGRADE.get()), 1, "Tier 2 Upgrades");
        helper.assertValueEqual(count(output, ModContent.FRAGMENT_MOLD_ITEM.get()), 1, "mold returned");
        helper.assertValueEqual(count(input, ModContent.FURNACE_BLOCK_ITEM.get()), 0, "blocks left");
        helper.assertValueEqual(count(input, Items.BLAZE_ROD), 0, "blaze rods left");
        helper.assertValueEqual(count(input, Items.MAGMA_BLOCK), 0, "magma blocks left");
    }

    @GameTest(template = EMPTY, timeoutTicks = 400)
    public static void tier2_upgrade_in_a_jumbo_furnace(GameTestHelper helper) {
        JumboFurnaceCoreBlockEntity jumbo = buildJumboFurnace(helper);
        // The Tier 2 recipe is run in a Jumbo Furnace here and in a Colossal Furnace below, and
        // both must produce the same output.
        fillTier2Ingredients(jumbo.input, true);
        jumbo.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 4));

        helper.succeedWhen(() -> assertTier2Made(helper, jumbo.input, jumbo.output));
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void tier2_upgrade_in_a_colossal_furnace(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        fillTier2Ingredients(core.input, true);
        core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 4));

        helper.succeedWhen(() -> assertTier2Made(helper, core.input, core.output));
    }

    @GameTest(template = EMPTY, timeoutTicks = 400)
    public static void tier2_upgrade_needs_the_mold(GameTestHelper helper) {
        JumboFurnaceCoreBlockEntity jumbo = buildJumboFurnace(helper);
        fillTier2Ingredients(jumbo.input, false);
        jumbo.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 4));

        // By tick 300, without the mold, nothing may have happened: no upgrade, no in-flight
        // recipe, and every ingredient still at its original count.
        helper.runAtTickTime(300, () -> {
            helper.assertValueEqual(count(jumbo.output, ModContent.TIER_2_UPGRADE.get()), 0, "Tier 2 made without a mold");
            helper.assertValueEqual(jumbo.inFlightRecipes.size(), 0, "recipes started without a mold");
            helper.assertValueEqual(count(jumbo.input, ModContent.FURNACE_BLOCK_ITEM.get()), 8, "blocks untouched");
            helper.assertValueEqual(count(jumbo.input, Items.BLAZE_ROD), 64, "blaze rods untouched");
            helper.assertValueEqual(count(jumbo.input, Items.MAGMA_BLOCK), 64, "magma untouched");
            helper.succeed();
        });
    }

    // ---- tier stats ----

    private static void checkItemsAtOnceAndCookTime(GameTestHelper helper, ItemStack upgrade, Tier tier) {
        // Puts the upgrade in its slot and confirms it maps to the expected tier and that
        // getMaxSimultaneousRecipes reports that tier's maxRecipes. It then measures the first
        // cooking cycle against the tier's stats.
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        core.upgrade.setStackInSlot(0, upgrade);
        helper.assertTrue(core.currentTier() == tier, "upgrade slot " + upgrade + " gave " + core.currentTier());

        TierStats stats = tier.stats();
        helper.assertValueEqual(core.getMaxSimultaneousRecipes(), stats.maxRecipes(), "items at once");

        // All 27 input slots full, plus plenty of fuel.
        for (int i = 0; i < 27; i++) {
            // 27 × 64 = 1728 raw iron. The leftover check below, 1728 minus maxRecipes, only holds
            // while a tier's maxRecipes is at most 1728.
            core.input.setStackInSlot(i, new ItemStack(Items.RAW_IRON, 64));
        }
        core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 64));

        long[] started = {-1};
        long[] finished = {-1};
        helper.onEachTick(() -> {
            if (started[0] < 0 && !core.inFlightRecipes.isEmpty()) {
                started[0] = helper.getTick();
                helper.assertValueEqual(core.inFlightRecipes.size(), stats.maxRecipes(), "recipes started at once");
                helper.assertValueEqual(count(core.input, Items.RAW_IRON),
                        1728 - stats.maxRecipes(), "raw iron left waiting");
            }
            if (finished[0] < 0 && count(core.output, Items.IRON_INGOT) > 0) {
                finished[0] = helper.getTick();
                // On the first tick with output, the ingot count must already equal maxRecipes, so
                // the whole first batch finishes on one tick.
                helper.assertValueEqual(count(core.output, Items.IRON_INGOT), stats.maxRecipes(), "ingots in the first cycle");
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(finished[0] > 0, "not finished yet");
            // cookTicks is cast to long so both sides box to Long for the equals comparison.
            helper.assertValueEqual(finished[0] - started[0], (long) stats.cookTicks(), "ticks per cycle");
        });
    }

    private static void checkItemsPerCoal(GameTestHelper helper, ItemStack upgrade, Tier tier, boolean oneTooMany) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        core.upgrade.setStackInSlot(0, upgrade);
        TierStats stats = tier.stats();

        // The number of items one coal should pay for at this tier, narrowed to int. With
        // oneTooMany one extra item is loaded, so the single coal cannot cover them all.
        int perCoal = (int) stats.itemsPerCoal();
        int items = oneTooMany ? perCoal + 1 : perCoal;
        core.input.setStackInSlot(0, new ItemStack(Items.RAW_IRON, items));
        core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 1));

        if (oneTooMany) {
            // The overloaded case is checked once at three cook cycles instead of waiting for
            // success, because the stalled recipes never complete.
            helper.runAtTickTime(stats.cookTicks() * 3, () -> {
                int ingots = count(core.output, Items.IRON_INGOT);
                // Fewer than a coal's worth finish; the rest stall without fuel.
                helper.assertTrue(ingots < perCoal, "one coal finished " + ingots + " of " + items + " items");
                helper.assertValueEqual(ingots + core.inFlightRecipes.size(), items, "finished + stalled");
                helper.assertValueEqual(core.burnTimeRemaining, 0, "burn time left");
                helper.assertValueEqual(count(core.fuel, Items.COAL), 0, "coal left");
                helper.succeed();
            });
        } else {
            // The exact case waits until perCoal ingots exist, with the coal and its burn time
            // both used up.
            helper.succeedWhen(() -> {
                helper.assertValueEqual(count(core.output, Items.IRON_INGOT), perCoal, "ingots from one coal");
                helper.assertValueEqual(core.burnTimeRemaining, 0, "burn time left over");
                helper.assertValueEqual(count(core.fuel, Items.COAL), 0, "coal left");
            });
        }
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void tier2_stats_at_once_and_cook_time(GameTestHelper helper) {
        // The four stat tests differ only in the upgrade item and tier they pass in.
        checkItemsAtOnceAndCookTime(helper, new ItemStack(ModContent.TIER_2_UPGRADE.get()), Tier.TIER_2);
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void tier3_stats_at_once_and_cook_time(GameTestHelper helper) {
        checkItemsAtOnceAndCookTime(helper, new ItemStack(ModContent.TIER_3_UPGRADE.get()), Tier.TIER_3);
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void tier4_stats_at_once_and_cook_time(GameTestHelper helper) {
        checkItemsAtOnceAndCookTime(helper, new ItemStack(ModContent.TIER_4_UPGRADE.get()), Tier.TIER_4);
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void tier5_stats_at_once_and_cook_time(GameTestHelper helper) {
        checkItemsAtOnceAndCookTime(helper, new ItemStack(ModContent.TIER_5_UPGRADE.get()), Tier.TIER_5);
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void tier2_items_per_coal(GameTestHelper helper) {
        // The exact items-per-coal check runs for every upgrade tier, while the one-too-many check
        // below runs only for Tier 2 and Tier 5.
        checkItemsPerCoal(helper, new ItemStack(ModContent.TIER_2_UPGRADE.get()), Tier.TIER_2, false);
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void tier3_items_per_coal(GameTestHelper helper) {
        checkItemsPerCoal(helper, new ItemStack(ModContent.TIER_3_UPGRADE.get()), Tier.TIER_3, false);
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void tier4_items_per_coal(GameTestHelper helper) {
        checkItemsPerCoal(helper, new ItemStack(ModContent.TIER_4_UPGRADE.get()), Tier.TIER_4, false);
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void tier5_items_per_coal(GameTestHelper helper) {
        checkItemsPerCoal(helper, new ItemStack(ModContent.TIER_5_UPGRADE.get()), Tier.TIER_5, false);
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void tier2_one_coal_not_enough_for_one_more(GameTestHelper helper) {
        checkItemsPerCoal(helper, new ItemStack(ModContent.TIER_2_UPGRADE.get()), Tier.TIER_2, true);
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void tier5_one_coal_not_enough_for_one_more(GameTestHelper helper) {
        checkItemsPerCoal(helper, new ItemStack(ModContent.TIER_5_UPGRADE.get()), Tier.TIER_5, true);
    }

    // ---- upgrade and Heart slots ----

    @GameTest(template = EMPTY)
    public static void slots_accept_only_the_right_items(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);

        // With nothing in the upgrade slot the core reports Tier 1 and Tier 1's recipe limit.
        helper.assertTrue(core.currentTier() == Tier.TIER_1, "empty upgrade slot is Tier 1");
        helper.assertValueEqual(core.getMaxSimultaneousRecipes(), Tier.TIER_1.stats().maxRecipes(), "Tier 1 items at once");

        // The upgrade slot takes finished upgrades only.
        for (Item rejected : List.of(
                ModContent.UNFINISHED_TIER_4.get(), ModContent.UNFINISHED_TIER_5.get(),
                Items.IRON_INGOT, ModContent.FRAGMENT_MOLD_ITEM.get())) {
            ItemStack stack = new ItemStack(rejected);
            // insertItem returns what did not fit. Getting back a stack equal to the one offered
            // means the slot took nothing, so the slot stays empty for the next candidate.
            helper.assertTrue(ItemStack.matches(core.upgrade.insertItem(0, stack, false), stack),
                    "upgrade slot took " + rejected);
        }

        // The Heart takes Tier 2 and the unfinished tiers only.
        for (Item rejected : List.of(
                ModContent.TIER_3_UPGRADE.get(), ModContent.TIER_4_UPGRADE.get(), ModContent.TIER_5_UPGRADE.get(),
                Items.IRON_INGOT, Items.COAL)) {
            ItemStack stack = new ItemStack(rejected);
            helper.assertTrue(ItemStack.matches(core.heart.insertItem(0, stack, false), stack),
                    "Heart took " + rejected);
        }

        for (Item accepted : List.of(
                ModContent.TIER_2_UPGRADE.get(), ModContent.TIER_3_UPGRADE.get(),
                ModContent.TIER_4_UPGRADE.get(), ModContent.TIER_5_UPGRADE.get())) {
            // isItemValid checks acceptance without inserting, so each accepted item can be tried
            // while the slot is still empty.
            helper.assertTrue(core.upgrade.isItemValid(0, new ItemStack(accepted)), "upgrade slot refused " + accepted);
        }
        for (Item accepted : List.of(
                ModContent.TIER_2_UPGRADE.get(), ModContent.UNFINISHED_TIER_4.get(), ModContent.UNFINISHED_TIER_5.get())) {
            helper.assertTrue(core.heart.isItemValid(0, new ItemStack(accepted)), "Heart refused " + accepted);
        }

        // Both slots are single items: one goes in, the rest stay out.
        ItemStack two = new ItemStack(ModContent.TIER_2_UPGRADE.get(), 2);
        // Offering two Tier 2 upgrades leaves one behind, so the slot holds at most one. That
        // single item must switch the core to Tier 2.
        helper.assertValueEqual(core.upgrade.insertItem(0, two, false).getCount(), 1, "upgrade slot leftover from 2");
        helper.assertTrue(core.currentTier() == Tier.TIER_2, "Tier 2 Upgrade gave " + core.currentTier());

        // A fresh stack of two is offered to the Heart, and it too must keep only one.
        helper.assertValueEqual(core.heart.insertItem(0, two.copyWithCount(2), false).getCount(), 1, "Heart leftover from 2");

        // Growth doesn't change the tier an upgrade gives.
        core.upgrade.setStackInSlot(0, withGrowth(ModContent.TIER_2_UPGRADE.get(), 5_000));
        // A Tier 2 upgrade carrying 5,000 growth must still give Tier 2.
        helper.assertTrue(core.currentTier() == Tier.TIER_2, "part-grown Tier 2 Upgrade gave " + core.currentTier());
        helper.succeed();
    }

    @GameTest(template = EMPTY)
    public static void shift_click_fills_upgrade_then_heart(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The inventory is cleared so hotbar slot 0 holds only the stack set below.
        player.getInventory().clearContent();

        // Builds the server-side menu with container id 1 for the mock player. The hard-coded
        // hotbar index depends on this menu's slot order, so any change to that order moves it.
        AbstractContainerMenu menu = ColossalFurnaceMenu.serverMenuProvider(core, core.getBlockPos())
                .createMenu(1, player.getInventory(), player);
        // Menu slot of the first hotbar slot.
        int hotbar0 = 366;

        // Three upgrades sit in hotbar slot 0. The first shift-click must move one into the
        // upgrade slot and leave the Heart empty.
        player.getInventory().setItem(0, new ItemStack(ModContent.TIER_2_UPGRADE.get(), 3));
        menu.quickMoveStack(player, hotbar0);

        helper.assertTrue(core.upgrade.getStackInSlot(0).is(ModContent.TIER_2_UPGRADE.get()), "upgrade slot after 1st shift-click");
        helper.assertTrue(core.heart.getStackInSlot(0).isEmpty(), "Heart after 1st shift-click");

        // Now the Heart gets filled by the next shift-click.
        menu.quickMoveStack(player, hotbar0);
        helper.assertTrue(core.heart.getStackInSlot(0).is(ModContent.TIER_2_UPGRADE.get()), "Heart after 2nd shift-click");

        // Two clicks moved one upgrade each, so 3 - 2 = 1 stays in the hotbar.
        helper.assertValueEqual(player.getInventory().getItem(0).getCount(), 1, "upgrades left in the hotbar");
        helper.succeed();
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void idle_furnace_does_not_grow(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        // A Tier 2 in the Heart and all 18 fuel slots stocked, with an empty input. By tick 80 its
        // growth must still read 0.
        core.heart.setStackInSlot(0, new ItemStack(ModContent.TIER_2_UPGRADE.get()));
        // Fuel, but nothing to cook. Growth is driven by completed cooks, never by time.
        for (int i = 0; i < 18; i++) {
            core.fuel.setStackInSlot(i, new ItemStack(Items.COAL, 8));
        }

        helper.runAtTickTime(80, () -> {
            helper.assertValueEqual(growth(core.heart.getStackInSlot(0)), 0, "growth in an idle furnace");
            helper.succeed();
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void cooking_grows_one_per_recipe(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        // Growth starts at 100 and 40 recipes follow. With fuel only in slot 0 the furnace is not
        // overheated, so each recipe adds one point for 140 in total.
        core.heart.setStackInSlot(0, withGrowth(ModContent.TIER_2_UPGRADE.get(), 100));
        core.input.setStackInSlot(0, new ItemStack(Items.RAW_IRON, 40));
        core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 8));

        helper.succeedWhen(() -> {
            helper.assertValueEqual(count(core.output, Items.IRON_INGOT), 40, "ingots");
            // One growth point per recipe.
            helper.assertValueEqual(growth(core.heart.getStackInSlot(0)), 140, "growth after 40 recipes (started at 100)");
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void overheated_grows_twice_as_fast(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        // An Unfinished Tier 4 without growth starts at 0, and 40 recipes at two points each must
        // reach 80.
        core.heart.setStackInSlot(0, new ItemStack(ModContent.UNFINISHED_TIER_4.get()));
        core.input.setStackInSlot(0, new ItemStack(Items.RAW_IRON, 40));
        // Every fuel slot stocked: overheated while lit.
        for (int i = 0; i < 18; i++) {
            core.fuel.setStackInSlot(i, new ItemStack(Items.COAL, 4));
        }

        // On each tick where any recipe is running, the core must report overheated.
        helper.onEachTick(() -> {
            if (!core.inFlightRecipes.isEmpty()) {
                helper.assertTrue(core.isOverheated(), "should be overheated while cooking with all 18 fuel slots stocked");
            }
        });
        helper.succeedWhen(() -> {
            helper.assertValueEqual(count(core.output, Items.IRON_INGOT), 40, "ingots");
            // Two growth points per recipe while overheated.
            helper.assertValueEqual(growth(core.heart.getStackInSlot(0)), 80, "growth after 40 overheated recipes");
        });
    }

    @GameTest(template = EMPTY)
    public static void not_overheated_with_17_fuel_slots_or_unlit(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);

        for (int i = 0; i < 18; i++) {
            core.fuel.setStackInSlot(i, new ItemStack(Items.COAL, 4));
        }
        // burnTimeRemaining is written directly to switch between unlit (0) and lit (100) without
        // burning fuel. With all 18 slots stocked, only the lit state may count as overheated.
        core.burnTimeRemaining = 0;
        helper.assertFalse(core.isOverheated(), "overheated while unlit");

        core.burnTimeRemaining = 100;
        helper.assertTrue(core.isOverheated(), "lit with 18 stocked slots is overheated");

        // One empty fuel slot: no overheat.
        core.fuel.setStackInSlot(9, ItemStack.EMPTY);
        // Emptying fuel slot 9 alone must clear the overheated state even while lit, so every one
        // of the 18 slots has to be stocked.
        helper.assertFalse(core.isOverheated(), "overheated with 17 stocked slots");

        core.burnTimeRemaining = 0;
        helper.succeed();
    }

    private static void checkGrowsInPlace(GameTestHelper helper, Growth stage) {
        // The Heart starts ten points short of the stage target. Sixteen recipes at one point each
        // (only fuel slot 0 is stocked, so no overheat) carry it from target - 10 to past target.
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        // Ten growth points short of full growth.
        core.heart.setStackInSlot(0, withGrowth(stage.from(), stage.target() - 10));
        core.input.setStackInSlot(0, new ItemStack(Items.RAW_IRON, 16));
        core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 4));

        helper.succeedWhen(() -> {
            ItemStack inHeart = core.heart.getStackInSlot(0);
            // Once past the target, the Heart slot must hold a single stage.into() item with no
            // GROWTH component left on it.
            helper.assertTrue(inHeart.is(stage.into()), "Heart holds " + inHeart + ", expected " + stage.into());
            helper.assertValueEqual(inHeart.getCount(), 1, "count");
            helper.assertFalse(inHeart.has(ModContent.GROWTH.get()), "grown item still carries growth");
            helper.assertValueEqual(count(core.output, Items.IRON_INGOT), 16, "ingots");
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void tier2_grows_into_tier3(GameTestHelper helper) {
        checkGrowsInPlace(helper, Growth.TIER_3);
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void unfinished_tier4_grows_into_tier4(GameTestHelper helper) {
        checkGrowsInPlace(helper, Growth.TIER_4);
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void unfinished_tier5_grows_into_tier5(GameTestHelper helper) {
        checkGrowsInPlace(helper, Growth.TIER_5);
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void upgrade_slot_does_not_grow(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        // 777 growth on an item in the upgrade slot must stay unchanged through 24 recipes, so
        // only the Heart grows.
        core.upgrade.setStackInSlot(0, withGrowth(ModContent.TIER_2_UPGRADE.get(), 777));
        core.input.setStackInSlot(0, new ItemStack(Items.RAW_IRON, 24));
        core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 4));

        helper.succeedWhen(() -> {
            helper.assertValueEqual(count(core.output, Items.IRON_INGOT), 24, "ingots");
            helper.assertValueEqual(growth(core.upgrade.getStackInSlot(0)), 777, "growth of the upgrade-slot item");
        });
    }

    @GameTest(template = EMPTY)
    public static void growth_survives_take_out_and_put_back(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        core.heart.setStackInSlot(0, withGrowth(ModContent.TIER_2_UPGRADE.get(), 42_310));

        // Taking the single item out must empty the Heart and return a stack still carrying its
        // growth. Inserting it back must leave no remainder and keep the same growth.
        ItemStack taken = core.heart.extractItem(0, 1, false);
        helper.assertTrue(core.heart.getStackInSlot(0).isEmpty(), "Heart empty after take-out");
        helper.assertValueEqual(growth(taken), 42_310, "growth on the taken-out item");

        helper.assertTrue(core.heart.insertItem(0, taken, false).isEmpty(), "put back");
        helper.assertValueEqual(growth(core.heart.getStackInSlot(0)), 42_310, "growth after putting it back");
        helper.succeed();
    }

    @GameTest(template = EMPTY)
    public static void breaking_spills_upgrade_and_heart_with_growth(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        core.upgrade.setStackInSlot(0, new ItemStack(ModContent.TIER_3_UPGRADE.get()));
        core.heart.setStackInSlot(0, withGrowth(ModContent.UNFINISHED_TIER_4.get(), 123_456));

        // Breaking the corner at MIN must spill both single-item slots as item entities.
        helper.getLevel().destroyBlock(helper.absolutePos(MIN.offset(0, 0, 0)), true);

        helper.runAfterDelay(2, () -> {
            int upgrades = 0;
            int hearts = 0;
            // The entities are walked directly rather than through droppedItems, because the
            // growth on each spilled Heart stack has to be read, not just counted.
            for (ItemEntity entity : helper.getLevel().getEntities(EntityType.ITEM, helper.getBounds(), e -> true)) {
                ItemStack stack = entity.getItem();
                if (stack.is(ModContent.TIER_3_UPGRADE.get())) upgrades += stack.getCount();
                if (stack.is(ModContent.UNFINISHED_TIER_4.get())) {
                    hearts += stack.getCount();
                    helper.assertValueEqual(growth(stack), 123_456, "growth on the spilled Heart item");
                }
            }
            helper.assertValueEqual(upgrades, 1, "spilled upgrade");
            helper.assertValueEqual(hearts, 1, "spilled Heart item");
            helper.succeed();
        });
    }

    @GameTest(template = EMPTY)
    public static void save_and_reload_keep_upgrade_and_heart(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        core.upgrade.setStackInSlot(0, new ItemStack(ModContent.TIER_4_UPGRADE.get()));
        core.heart.setStackInSlot(0, withGrowth(ModContent.UNFINISHED_TIER_5.get(), 499_000));

        RegistryAccess registries = helper.getLevel().registryAccess();
        // Saved and reloaded on the same tick with no cooking involved, so only the slot items,
        // the tier and the growth are compared.
        CompoundTag tag = core.saveWithFullMetadata(registries);
        if (!(BlockEntity.loadStatic(core.getBlockPos(), core.getBlockState(), tag, registries)
                instanceof ColossalFurnaceCoreBlockEntity copy)) {
            helper.fail("reload failed");
            return;
        }
        helper.assertTrue(copy.upgrade.getStackInSlot(0).is(ModContent.TIER_4_UPGRADE.get()), "upgrade after reload");
        helper.assertTrue(copy.currentTier() == Tier.TIER_4, "tier after reload");
        helper.assertTrue(copy.heart.getStackInSlot(0).is(ModContent.UNFINISHED_TIER_5.get()), "Heart after reload");
        helper.assertValueEqual(growth(copy.heart.getStackInSlot(0)), 499_000, "growth after reload");
        helper.succeed();
    }

    @GameTest(template = EMPTY)
    public static void old_save_without_heart_loads(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = formedCore(helper);
        core.input.setStackInSlot(5, new ItemStack(Items.DIAMOND, 9));
        core.fuel.setStackInSlot(2, new ItemStack(Items.COAL, 12));

        RegistryAccess registries = helper.getLevel().registryAccess();
        // The full save is written first, then two keys are removed so the tag matches save data
        // that never had them.
        CompoundTag tag = core.saveWithFullMetadata(registries);
        // A 0.1.x save has neither the Heart nor the growth carry.
        tag.remove("colossal_heart");
        tag.remove("colossal_growth_carry");
        helper.assertFalse(tag.contains("colossal_heart"), "test setup: Heart key still there");

        // Loading must still succeed without those keys, giving a one-slot empty Heart and an
        // empty upgrade slot. The core must report Tier 1 while the input and fuel contents
        // survive.
        if (!(BlockEntity.loadStatic(core.getBlockPos(), core.getBlockState(), tag, registries)
                instanceof ColossalFurnaceCoreBlockEntity copy)) {
            helper.fail("0.1.x save did not load");
            return;
        }
        helper.assertValueEqual(copy.heart.getSlots(), 1, "Heart slots");
        helper.assertTrue(copy.heart.getStackInSlot(0).isEmpty(), "Heart should be empty");
        helper.assertTrue(copy.upgrade.getStackInSlot(0).isEmpty(), "upgrade slot should be empty");
        helper.assertTrue(copy.currentTier() == Tier.TIER_1, "old furnace is Tier 1");
        helper.assertValueEqual(count(copy.input, Items.DIAMOND), 9, "input kept");
        helper.assertValueEqual(count(copy.fuel, Items.COAL), 12, "fuel kept");
        // And this one can still grow a tier.
        helper.assertTrue(copy.heart.isItemValid(0, new ItemStack(ModContent.TIER_2_UPGRADE.get())), "old furnace's Heart works");
        helper.succeed();
    }

    // ---- recipes ----

    @GameTest(template = EMPTY)
    public static void unfinished_tier4_recipe(GameTestHelper helper) {
        Item n = Items.NETHERITE_INGOT;
        Item c = ModContent.FURNACE_BLOCK_ITEM.get();
        Item u = ModContent.TIER_3_UPGRADE.get();
        // ring around a Tier 3: N C N / C U C / N C N
        ItemStack result = craft(helper, n, c, n, c, u, c, n, c, n);
        // Netherite corners, furnace blocks on the edges and a Tier 3 Upgrade centre must make one
        // Unfinished Tier 4.
        helper.assertTrue(result.is(ModContent.UNFINISHED_TIER_4.get()), "N C N / C U C / N C N made " + result);
        // The same ring with a Tier 2 centre must match no recipe, so the centre item alone
        // decides.
        helper.assertValueEqual(result.getCount(), 1, "per craft");

        // The center has to be a Tier 3 Upgrade.
        helper.assertTrue(craft(helper, n, c, n, c, ModContent.TIER_2_UPGRADE.get(), c, n, c, n).isEmpty(),
                "Tier 2 in the middle must not work");
        helper.succeed();
    }

    @GameTest(template = EMPTY)
    public static void unfinished_tier5_recipe(GameTestHelper helper) {
        Item b = Items.NETHERITE_BLOCK;
        Item s = Items.NETHER_STAR;
        Item c = ModContent.FURNACE_BLOCK_ITEM.get();
        Item u = ModContent.TIER_4_UPGRADE.get();
        // ring around a Tier 4: B S B / C U C / B C B
        ItemStack result = craft(helper, b, s, b, c, u, c, b, c, b);
        // Netherite block corners, a nether star top, furnace blocks elsewhere and a Tier 4 centre
        // must make one Unfinished Tier 5.
        helper.assertTrue(result.is(ModContent.UNFINISHED_TIER_5.get()), "B S B / C U C / B C B made " + result);
        helper.assertValueEqual(result.getCount(), 1, "per craft");

        // Putting an Unfinished Tier 4 in the centre instead of the finished one must match no
        // recipe.
        helper.assertTrue(craft(helper, b, s, b, c, ModContent.UNFINISHED_TIER_4.get(), c, b, c, b).isEmpty(),
                "Unfinished Tier 4 in the middle must not work");
        helper.succeed();
    }

    // ---- creative tab ----

    /**
     * The display lists are filled by {@code buildContents}; read before it runs,
     * they are empty.
     */
    private static List<ItemStack> tabItems(GameTestHelper helper, CreativeModeTab tab, boolean search) {
        // The display parameters pass the level's enabled features, true for permissions, and the
        // registry access. buildContents then fills both the display list and the search list that
        // are read next.
        ServerLevel level = helper.getLevel();
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(level.enabledFeatures(), true, level.registryAccess()));
        // List.copyOf turns the returned collection into an indexable, unmodifiable list; it also
        // throws on a null element.
        return List.copyOf(search ? tab.getSearchTabDisplayItems() : tab.getDisplayItems());
    }

    @GameTest(template = EMPTY)
    public static void creative_tab_contents(GameTestHelper helper) {
        // The expected order is mold, fragment, furnace block, then each upgrade item in the order
        // ModContent.UPGRADE_ITEMS lists them.
        List<Item> expected = new ArrayList<>(List.of(
                ModContent.FRAGMENT_MOLD_ITEM.get(),
                ModContent.FRAGMENT_ITEM.get(),
                ModContent.FURNACE_BLOCK_ITEM.get()));
        ModContent.UPGRADE_ITEMS.forEach(item -> expected.add(item.get()));

        List<ItemStack> shown = tabItems(helper, ModContent.TAB.get(), false);
        // The tab must list every plain item plus one near-grown copy per Growth constant. For
        // example, 3 plain items, k upgrades and g stages give 3 + k + g stacks.
        helper.assertValueEqual(shown.size(), expected.size() + Growth.values().length, "items in our tab");
        for (int i = 0; i < expected.size(); ++i) {
            helper.assertTrue(shown.get(i).is(expected.get(i)),
                    "slot " + i + " should be " + expected.get(i) + ", is " + shown.get(i));
            // The plain copies carry no growth.
            helper.assertValueEqual(Growth.progress(shown.get(i)), 0, "plain copy " + i + " growth");
        }
        // ...followed by a near-grown copy for each growth stage.
        for (Growth growth : Growth.values()) {
            // Near-grown copies follow the plain items in Growth declaration order. Each is that
            // stage's from() item sitting 100 points below its target.
            ItemStack near = shown.get(expected.size() + growth.ordinal());
            helper.assertTrue(near.is(growth.from()), "near-grown copy should be " + growth.from() + ", is " + near);
            helper.assertValueEqual(Growth.progress(near), growth.target() - 100, growth + " near-grown growth");
        }
        // The search list must hold only the plain items, without the near-grown copies.
        helper.assertValueEqual(tabItems(helper, ModContent.TAB.get(), true).size(), expected.size(), "items in search");

        // None of our items show up in the stock tabs.
        for (ResourceKey<CreativeModeTab> key : List.of(CreativeModeTabs.FUNCTIONAL_BLOCKS, CreativeModeTabs.INGREDIENTS)) {
            // Each stock tab is built and no stack in it may be registered under the
            // colossalfurnace namespace.
            for (ItemStack stack : tabItems(helper, BuiltInRegistries.CREATIVE_MODE_TAB.getOrThrow(key), false)) {
                helper.assertFalse(BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals("colossalfurnace"),
                        stack + " still in " + key.location());
            }
        }

        // tabsBefore must contain the Spawn Eggs tab id, which sorts this tab after it.
        helper.assertTrue(ModContent.TAB.get().tabsBefore.contains(CreativeModeTabs.SPAWN_EGGS.location()), "tab placed after Spawn Eggs");
        helper.succeed();
    }
}
