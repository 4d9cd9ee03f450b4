/*
 * Game tests that check how a formed colossal furnace burns lava: from tanks placed next to it,
 * from lava pushed through its fluid handler, and from Lava Buckets in its fuel slots. Each test
 * builds a core with ColossalFurnaceGameTests.formedCore or Tier20GameTests.tier20Core, optionally
 * places a tank through TestTanks, and fills the input with raw ore. It then checks per-tick
 * conditions or waits in succeedWhen until the ingots, leftover lava and burn time match exact
 * totals. The last test checks the per-tier lava arithmetic directly, without cooking anything.
 */
package com.vallevan.colossalfurnace.gametest;

import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.block.ColossalFurnaceBlock;
import com.vallevan.colossalfurnace.block.ColossalFurnaceCoreBlockEntity;
import com.vallevan.colossalfurnace.block.ColossalStructure;
import com.vallevan.colossalfurnace.block.LavaFuel;
import com.vallevan.colossalfurnace.block.LiquidXpTank;
import com.vallevan.colossalfurnace.menu.ColossalSyncData;
import com.vallevan.colossalfurnace.tier.Tier;
import com.vallevan.colossalfurnace.tier.TierStats;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Lava as fuel: tanks next to the furnace, lava piped into it and Lava Buckets in the fuel
 * slots, with the mB used per item at each tier.
 */
@GameTestHolder("colossalfurnace")
@PrefixGameTestTemplate(false)
public class LavaGameTests {

    /**
     * Template name used by every test here; with PrefixGameTestTemplate(false) it is looked up as
     * is, not prefixed with the class name.
     */
    private static final String EMPTY = "empty";

    // Tank positions around the formed furnace.
    static final BlockPos EAST = ColossalFurnaceGameTests.MIN.offset(6, 0, 2);
    static final BlockPos TOP = ColossalFurnaceGameTests.MIN.offset(2, 6, 2);
    /**
     * All three are offsets from ColossalFurnaceGameTests.MIN: EAST and WEST lie on opposite x
     * sides at z 2, and TOP is six blocks up.
     */
    static final BlockPos WEST = ColossalFurnaceGameTests.MIN.offset(-1, 1, 2);

    // --- Shared ---

    static void rawIron(ColossalFurnaceCoreBlockEntity core, int total) {
        // Fills input slots from 0 upward in stacks of at most 64, with the remainder in the last
        // slot, so 200 becomes 64, 64, 64, 8 in slots 0 to 3 and 1536 fills slots 0 to 23. A total
        // of zero or less sets nothing, and the caller must not ask for more items than the input
        // has slots for.
        int slot = 0;
        while (total > 0) {
            int n = Math.min(64, total);
            core.input.setStackInSlot(slot, new ItemStack(Items.RAW_IRON, n));
            total -= n;
            slot++;
        }
    }

    /** The furnace's fluid handler, as seen from the west side of the structure. */
    static IFluidHandler furnaceFluids(GameTestHelper helper) {
        // The handler is looked up at MIN offset (0, 3, 2) from the west side; getCapability
        // returns null when no handler is exposed there, which the pipe test checks before using
        // it.
        return helper.getLevel().getCapability(
                Capabilities.FluidHandler.BLOCK,
                helper.absolutePos(ColossalFurnaceGameTests.MIN.offset(0, 3, 2)),
                Direction.WEST);
    }

    /**
     * Shorthand for a still-lava stack of the given amount in mB.
     */
    static FluidStack lava(int mb) {
        return new FluidStack(Fluids.LAVA, mb);
    }

    /**
     * Stops at the first front-face block whose LIT property is false; if no block of the cube is
     * on the front face, the loop never returns early and the result is true.
     */
    private static boolean frontLit(GameTestHelper helper) {
        for (BlockPos pos : ColossalFurnaceGameTests.cube()) {
            BlockState state = helper.getBlockState(pos);
            if (!ColossalStructure.isOnFrontFace(state)) continue;
            if (!state.getValue(ColossalFurnaceBlock.LIT)) return false;
        }
        return true;
    }

    // --- Tests ---

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void lava_tank_1000_mb_smelts_200_exactly(GameTestHelper helper) {
        // At Tier 1 each item takes 5 mB, so 200 raw iron needs exactly 1000 mB, the whole tank;
        // any rounding in the draw would leave lava or burn time behind.
        ColossalFurnaceCoreBlockEntity core =
                ColossalFurnaceGameTests.formedCore(helper);
        FluidTank tank = TestTanks.place(helper, EAST, 10000, Fluids.LAVA, 1000);

        rawIron(core, 200);
        ColossalSyncData sync = new ColossalSyncData(core);
        // No single tick may take more than 10 mB from the tank.
        int[] last = {1000};
        // Holds the tick on which inFlightRecipes first became non-empty, or -1 until then; it is
        // stored in an array so the lambda can update it.
        long[] started = {-1};
        helper.onEachTick(() -> {
            int now = tank.getFluidAmount();
            // last starts at the tank's 1000 mB, so the first tick is measured against the full
            // tank.
            helper.assertTrue(last[0] - now <= 10, "took " + (last[0] - now) + " mB in one tick");
            last[0] = now;

            if (started[0] < 0 && !core.inFlightRecipes.isEmpty()) {
                started[0] = helper.getTick();
            }
            // The lit state is checked from the tick after cooking started.
            if (started[0] >= 0 && helper.getTick() > started[0] && !core.inFlightRecipes.isEmpty()) {
                helper.assertTrue(core.isLit(), "unlit while cooking on lava (burn time "
                        + core.burnTimeRemaining + ")");
                // The synced burn fraction must read 1000 on every cooking tick, the value the
                // test asserts as a full flame while lava is the fuel.
                helper.assertValueEqual(sync.get(ColossalSyncData.BURN_FRACTION), 1000, "flame while on lava");
                helper.assertTrue(frontLit(helper), "front face not lit while cooking on lava");
            }
        });

        // succeedWhen runs the block every tick until all assertions pass or the 300-tick timeout
        // ends the test, so the zero checks prove that no lava was drawn beyond what the 200 items
        // needed.
        helper.succeedWhen(() -> {
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.IRON_INGOT), 200, "ingots");
            helper.assertTrue(core.inFlightRecipes.isEmpty(), "still cooking");
            helper.assertValueEqual(tank.getFluidAmount(), 0, "lava left in the tank");
            helper.assertValueEqual(core.burnTimeRemaining, 0, "burn time left over");
        });
    }

    /**
     * An idle furnace takes no lava from a tank or a pipe, and doesn't look for tanks.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void lava_idle_furnace_takes_none(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core =
                ColossalFurnaceGameTests.formedCore(helper);
        FluidTank tank = TestTanks.place(helper, EAST, 10000, Fluids.LAVA, 1000);

        // By tick 120 an idle furnace has had ample time to pull from the adjacent tank if it were
        // going to.
        helper.runAtTickTime(120, () -> {
            helper.assertValueEqual(tank.getFluidAmount(), 1000, "lava in the tank");
            helper.assertValueEqual(core.burnTimeRemaining, 0, "burn time");
            helper.assertFalse(core.isLit(), "lit while idle");

            // scans() counts searches for adjacent lava tanks; zero shows the search is skipped
            // entirely while nothing is cooking.
            helper.assertValueEqual(core.lavaSources.scans(), 0, "looked for tanks while idle");

            // The pipe inlet takes nothing either, simulated or executed.
            IFluidHandler pipe = furnaceFluids(helper);
            helper.assertValueEqual(pipe.fill(lava(1000), IFluidHandler.FluidAction.SIMULATE), 0,
                    "pipe simulate while idle");
            helper.assertValueEqual(pipe.fill(lava(1000), IFluidHandler.FluidAction.EXECUTE), 0,
                    "pipe while idle");
            helper.assertValueEqual(core.burnTimeRemaining, 0, "burn time after the pipe");

            helper.succeed();
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void lava_512_items_use_exactly_2560_mb(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core =
                ColossalFurnaceGameTests.formedCore(helper);
        // The tank holds 10000 mB, well above the 512 × 5 = 2560 mB the items need, so the
        // assertion measures the draw and not the tank running dry.
        FluidTank tank = TestTanks.place(helper, TOP, 10000, Fluids.LAVA, 10000);

        rawIron(core, 512);
        helper.succeedWhen(() -> {
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.IRON_INGOT), 512, "ingots");
            helper.assertTrue(core.inFlightRecipes.isEmpty(), "still cooking");
            // Tier 1: 5 mB per item.
            helper.assertValueEqual(10000 - tank.getFluidAmount(), 2560, "mB used");
            // Allows at most four tank searches over the whole run, so a furnace that rescanned
            // every tick would fail here.
            helper.assertTrue(core.lavaSources.scans() <= 4,
                    core.lavaSources.scans() + " scans for about 100 ticks of cooking");
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void lava_coal_burns_before_tank_lava(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core =
                ColossalFurnaceGameTests.formedCore(helper);
        // 32 items with one Coal: the expected 920 mB left means 80 mB, or 16 items at 5 mB, came
        // from lava, so the Coal has to cover the other 16.
        FluidTank tank = TestTanks.place(helper, WEST, 10000, Fluids.LAVA, 1000);

        rawIron(core, 32);
        // Fuel slot 5 is arbitrary; the Coal-count check later counts the whole fuel inventory.
        core.fuel.setStackInSlot(5, new ItemStack(Items.COAL, 1));

        // While the Coal burns, the tank is left untouched.
        helper.onEachTick(() -> {
            // On tick 40 the Coal must already be consumed from the slot and still burning, with
            // the tank untouched.
            if (helper.getTick() == 40) {
                helper.assertValueEqual(ColossalFurnaceGameTests.count(core.fuel, Items.COAL), 0, "Coal lit");
                helper.assertTrue(core.burnTimeRemaining > 0, "Coal still burning");
                helper.assertValueEqual(tank.getFluidAmount(), 1000,
                        "lava taken while the Coal burns");
            }
        });

        helper.succeedWhen(() -> {
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.IRON_INGOT), 32, "ingots");
            helper.assertTrue(core.inFlightRecipes.isEmpty(), "still cooking");
            helper.assertValueEqual(tank.getFluidAmount(), 920, "lava left (80 mB for 16 items)");
        });

        // The pipe is offered lava only while the fuel slots hold nothing to cover the cooking.
        helper.runAfterDelay(3, () -> {
            helper.assertFalse(core.inFlightRecipes.isEmpty(), "cooking");
            IFluidHandler pipe = furnaceFluids(helper);
            // Three ticks in, the Coal is burning but its remaining burn time does not cover all
            // the cooking, and the fuel slots are empty, so a simulated fill must accept some
            // lava.
            helper.assertTrue(pipe.fill(lava(1000), IFluidHandler.FluidAction.SIMULATE) > 0,
                    "pipe with empty fuel slots and the Coal's burn time short");

            // Putting a second Coal in slot 6 gives the fuel slots something to burn, and the
            // simulated fill must then drop to zero.
            core.fuel.setStackInSlot(6, new ItemStack(Items.COAL, 1));
            helper.assertValueEqual(pipe.fill(lava(1000), IFluidHandler.FluidAction.SIMULATE), 0,
                    "pipe with Coal in the slots");
            // The slot is emptied again right away so the extra Coal cannot change the 920 mB
            // total asserted in succeedWhen; SIMULATE fills change nothing themselves.
            core.fuel.setStackInSlot(6, ItemStack.EMPTY);
        });
    }

    /**
     * A tank of anything other than lava is left alone.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void lava_tank_of_water_is_left_alone(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core =
                ColossalFurnaceGameTests.formedCore(helper);
        // Same tank and amount as the lava tests, but holding water, so any difference comes from
        // the fluid type alone.
        FluidTank tank = TestTanks.place(helper, EAST, 10000, Fluids.WATER, 1000);

        rawIron(core, 10);
        // By tick 100 nothing has started cooking, so the water was neither taken nor counted as
        // fuel.
        helper.runAtTickTime(100, () -> {
            helper.assertValueEqual(tank.getFluidAmount(), 1000, "water in the tank");
            helper.assertTrue(core.inFlightRecipes.isEmpty(), "started on water");
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.IRON_INGOT), 0, "ingots");
            helper.assertFalse(core.isLit(), "lit");
            helper.succeed();
        });
    }

    /**
     * A tank placed after the furnace has formed starts the cooking, and removing it leaves the
     * recipes waiting.
     */
    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void lava_tank_placed_later_starts_it_and_removed_stops_it(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core =
                ColossalFurnaceGameTests.formedCore(helper);
        rawIron(core, 100);

        // At tick 20 there is ore but no fuel source, so no recipe may be in flight yet; the tank
        // is placed only after that check.
        helper.runAtTickTime(20, () -> {
            helper.assertTrue(core.inFlightRecipes.isEmpty(), "started with no fuel and no tank");
            TestTanks.place(helper, EAST, 10000, Fluids.LAVA, 10000);
        });
        helper.runAtTickTime(60, () -> {
            // Within 40 ticks of the tank appearing all 100 items have started as recipes.
            helper.assertValueEqual(core.inFlightRecipes.size(), 100, "recipes started on the tank");
            TestTanks.remove(helper, EAST);
        });

        // Sixty ticks after the tank is removed, the same 100 recipes are still in flight, no
        // ingot has come out, and no burn time remains.
        helper.runAtTickTime(120, () -> {
            helper.assertValueEqual(core.inFlightRecipes.size(), 100, "recipes waiting");
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.IRON_INGOT), 0, "finished without lava");
            helper.assertValueEqual(core.burnTimeRemaining, 0, "burn time");
            helper.succeed();
        });
    }

    // --- Piped lava ---

    /**
     * Lava pushed in through the furnace's fluid handler fuels the cooking without being stored,
     * and only while something is cooking.
     */
    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void lava_pipe_pushes_in_while_cooking(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core =
                ColossalFurnaceGameTests.formedCore(helper);
        IFluidHandler pipe = furnaceFluids(helper);
        // Without a handler every later call would throw, so the test fails with a clear message
        // and returns.
        if (pipe == null) {
            helper.fail("no fluid handler on the furnace");
            return;
        }
        // The handler exposes two tanks: index 0 is the XP tank and index 1 the lava inlet, which
        // accepts lava only and stays empty.
        helper.assertValueEqual(pipe.getTanks(), 2, "tanks");
        helper.assertTrue(pipe.isFluidValid(1, lava(1)), "lava inlet takes lava");
        helper.assertFalse(pipe.isFluidValid(0, lava(1)), "XP tank takes lava");
        helper.assertFalse(pipe.isFluidValid(1, new FluidStack(Fluids.WATER, 1)), "lava inlet takes water");
        helper.assertTrue(pipe.getFluidInTank(1).isEmpty(), "lava inlet holds something");

        // With nothing cooking, the pipe takes nothing.
        helper.assertValueEqual(pipe.fill(lava(1000), IFluidHandler.FluidAction.EXECUTE), 0, "pipe while idle");

        helper.assertValueEqual(pipe.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE), 0, "water");
        // 64 × 3 + 8 = 200 raw gold spread over slots 0 to 3.
        core.input.setStackInSlot(0, new ItemStack(Items.RAW_GOLD, 64));
        core.input.setStackInSlot(1, new ItemStack(Items.RAW_GOLD, 64));
        core.input.setStackInSlot(2, new ItemStack(Items.RAW_GOLD, 64));
        core.input.setStackInSlot(3, new ItemStack(Items.RAW_GOLD, 8));

        // Running total of mB the pipe actually accepted across all ticks.
        final int[] pushed = {0};
        ColossalSyncData sync = new ColossalSyncData(core);
        helper.onEachTick(() -> {
            if (pushed[0] > 0 && !core.inFlightRecipes.isEmpty()) {
                helper.assertTrue(core.isLit(), "unlit while cooking on piped lava (burn time "
                        + core.burnTimeRemaining + ")");
                helper.assertValueEqual(sync.get(ColossalSyncData.BURN_FRACTION), 1000, "flame while on piped lava");
                helper.assertTrue(frontLit(helper), "front face not lit while cooking on piped lava");
            }
            // A simulated fill must match the executed one every tick.
            int simulated = pipe.fill(lava(100), IFluidHandler.FluidAction.SIMULATE);
            int filled = pipe.fill(lava(100), IFluidHandler.FluidAction.EXECUTE);
            helper.assertValueEqual(filled, simulated, "simulated vs pushed");
            pushed[0] += filled;
            // The inlet never stores lava.
            helper.assertTrue(pipe.getFluidInTank(1).isEmpty(), "lava stored");
        });

        helper.succeedWhen(() -> {
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.GOLD_INGOT), 200, "ingots");
            helper.assertTrue(core.inFlightRecipes.isEmpty(), "still cooking");
            // 200 items at 5 mB each is 1000 mB, so the pipe must have accepted exactly that and
            // nothing more, even though 100 mB is offered every tick.
            helper.assertValueEqual(pushed[0], 1000, "mB pushed in");
            helper.assertValueEqual(core.burnTimeRemaining, 0, "burn time left over");
            // Once the output is complete nothing is cooking, so even a simulated fill is refused.
            helper.assertValueEqual(pipe.fill(lava(100), IFluidHandler.FluidAction.SIMULATE), 0, "pipe after it's done");
            // With Liquid Experience available the XP goes to the XP tank, otherwise it stays
            // with the output.
            if (LiquidXpTank.available()) {
                // Draining 10000 mB from the handler empties the XP tank; the 200 gold ingots must
                // yield exactly 4000 mB of Liquid Experience and leave none behind.
                FluidStack xp = pipe.drain(10000, IFluidHandler.FluidAction.EXECUTE);
                helper.assertTrue(xp.getFluid() == LiquidXpTank.fluid(),
                        "drained " + xp.getFluid());
                helper.assertValueEqual(xp.getAmount(), 4000, "Liquid Experience drained");
                helper.assertValueEqual(core.xpTank.amount(), 0, "XP left in the tank");
            } else {
                helper.assertTrue(pipe.drain(10000, IFluidHandler.FluidAction.EXECUTE).isEmpty(),
                        "drained something without XP Works");
                // Without Liquid Experience the same 200 ingots leave 200 experience points stored
                // with the output instead.
                helper.assertValueEqual(core.output.storedExperience, 200f, "XP with the output");
            }
        });
    }

    // --- Tier 20 ---

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void lava_tier20_tank_1000_mb_smelts_1500(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core =
                Tier20GameTests.tier20Core(helper);
        // Tier 20 gives 37.5 burn ticks per mB; compared with == because 37.5 is exact in binary
        // floating point.
        helper.assertTrue(core.lavaBurnPerMb() == 37.5, "burn ticks per mB at Tier 20: " + core.lavaBurnPerMb());
        FluidTank tank = TestTanks.place(helper, EAST, 10000, Fluids.LAVA, 1000);

        // At Tier 20 an item takes 200 / 300 mB, so 1500 items use exactly 1500 × 2 / 3 = 1000 mB,
        // the whole tank.
        rawIron(core, 1500);
        helper.succeedWhen(() -> {
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.IRON_INGOT), 1500, "ingots");
            helper.assertTrue(core.inFlightRecipes.isEmpty(), "still cooking");
            helper.assertValueEqual(tank.getFluidAmount(), 0, "lava left in the tank");
            helper.assertValueEqual(core.burnTimeRemaining, 0, "burn time left over");
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void lava_tier20_24_stacks_use_1024_mb(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core =
                Tier20GameTests.tier20Core(helper);
        FluidTank tank = TestTanks.place(helper, WEST, 10000, Fluids.LAVA, 10000);

        // 1536 items is 24 full stacks, and 1536 × 2 / 3 = 1024 mB.
        rawIron(core, 1536);
        helper.succeedWhen(() -> {
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.IRON_INGOT), 1536, "ingots");
            helper.assertTrue(core.inFlightRecipes.isEmpty(), "still cooking");
            helper.assertValueEqual(10000 - tank.getFluidAmount(), 1024, "mB used");
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void lava_tier20_bucket_smelts_1500(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core =
                Tier20GameTests.tier20Core(helper);
        // Item burn times at Tier 20.
        helper.assertValueEqual(core.burnTimeOf(new ItemStack(Items.LAVA_BUCKET)), 37500, "Lava Bucket at Tier 20");
        helper.assertValueEqual(core.burnTimeOf(new ItemStack(Items.COAL)), 1600, "Coal at Tier 20");
        helper.assertValueEqual(core.burnTimeOf(new ItemStack(Items.COAL_BLOCK)), 16000, "Block of Coal at Tier 20");

        // One bucket smelts 1,500 items and leaves the empty bucket in the output.
        core.fuel.setStackInSlot(40, new ItemStack(Items.LAVA_BUCKET));
        // 37500 burn ticks must cover exactly these 1500 items, with no burn time left over.
        rawIron(core, 1500);
        helper.succeedWhen(() -> {
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.IRON_INGOT), 1500, "ingots");
            helper.assertTrue(core.inFlightRecipes.isEmpty(), "still cooking");
            helper.assertValueEqual(core.burnTimeRemaining, 0, "burn time left over");
            // The emptied bucket is expected in the output inventory, not back in the fuel slot.
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.BUCKET), 1, "the empty bucket");
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.fuel, Items.LAVA_BUCKET), 0, "Lava Bucket left");
        });
    }

    // --- Isolated ---

    @GameTest(template = EMPTY)
    public static void lava_numbers_per_tier(GameTestHelper helper) {
        helper.assertValueEqual(LavaFuel.bucketBurnTime(), 20000, "Lava Bucket burn time");
        helper.assertTrue(LavaFuel.isLava(lava(1)) && LavaFuel.isLava(new FluidStack(Fluids.FLOWING_LAVA, 1)),
                "lava is in c:lava");
        helper.assertFalse(LavaFuel.isLava(new FluidStack(Fluids.WATER, 1)), "water counts as lava");
        helper.assertTrue(LavaFuel.isLavaItem(new ItemStack(Items.LAVA_BUCKET))
                        && !LavaFuel.isLavaItem(new ItemStack(Items.COAL)),
                "lava items");

        // Checks that the config spec has this exact path, so the value is set per tier under
        // tiers.tier20.
        helper.assertTrue(ModContent.SERVER_CONFIG.spec.getValues()
                        .contains(List.of("tiers", "tier20", "lava_items_per_bucket")),
                "tiers.tier20.lava_items_per_bucket");
        helper.assertValueEqual(ModContent.SERVER_CONFIG.lavaItemsPerBucket(),
                1500, "default lava_items_per_bucket");

        // mB per item and per 1,000 items at each tier.
        ColossalFurnaceCoreBlockEntity core =
                ColossalFurnaceGameTests.formedCore(helper);
        Tier[] tiers = {Tier.TIER_1, Tier.TIER_2, Tier.TIER_3, Tier.TIER_4, Tier.TIER_5, Tier.TIER_20};
        // Each value is 200 × heatPerProgress / lavaBurnPerMb at that tier; entries written as
        // fractions are not exact decimals.
        double[] mbPerItem = {5.0, 200.0 / 60.0, 2.5, 200.0 / 120.0, 1.25, 200.0 / 300.0};
        // The mbPerItem values × 1000, rounded: 3333.3 becomes 3333, 1666.7 becomes 1667 and 666.7
        // becomes 667.
        int[] per1000 = {5_000, 3_333, 2_500, 1_667, 1_250, 667};
        for (int i = 0; i < tiers.length; i++) {
            // Tier 20 takes the Tier 5 upgrade plus the four bonus tiers.
            Tier target = tiers[i];
            // Tier 1 has no upgrade item, and Tier 20 uses the Tier 5 upgrade here together with
            // the bonus slots set below.
            core.upgrade.setStackInSlot(0, target == Tier.TIER_1
                    ? ItemStack.EMPTY
                    : Tier20GameTests.upgrade(target == Tier.TIER_20 ? Tier.TIER_5 : target));
            // All four bonus slots are set on every pass, filled only for Tier 20 and emptied
            // otherwise, so each pass's tier does not depend on the one before.
            for (int b = 0; b < 4; b++) {
                core.bonus.setStackInSlot(b, target == Tier.TIER_20
                        ? Tier20GameTests.upgrade(Tier.BONUS_TIERS.get(b)) : ItemStack.EMPTY);
            }
            // Compared by identity, which works because the Tier values are referenced as
            // constants.
            helper.assertTrue(core.currentTier() == target, "tier "
                    + core.currentTier() + ", wanted " + target);
            TierStats stats = core.currentStats();
            // Derives mB per item from the tier's stats: for Tier 1 this must come to 5.0 and for
            // Tier 20 to 200 / 300.
            double perItem = 200.0 * stats.heatPerProgress() / core.lavaBurnPerMb();
            // A 1e-9 tolerance absorbs floating-point rounding in the division.
            helper.assertTrue(Math.abs(perItem - mbPerItem[i]) < 1e-9, target
                    + ": " + perItem + " mB per item");
            helper.assertValueEqual((int) Math.round(perItem * 1000), per1000[i], target + ": mB for 1,000 items");
            // Item burn times at the same tier.
            helper.assertValueEqual(core.burnTimeOf(new ItemStack(Items.COAL)), 1600, target + ": Coal");
            // Coal stays at 1600 at every tier, while a Lava Bucket rises from 20000 to 37500 only
            // at Tier 20.
            helper.assertValueEqual(core.burnTimeOf(new ItemStack(Items.LAVA_BUCKET)), target == Tier.TIER_20 ? 37500 : 20000, target + ": Lava Bucket");
        }
        // Each assertion throws on failure, so reaching this line means every tier matched.
        helper.succeed();
    }
}
