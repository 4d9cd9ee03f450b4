/*
 * Registers game tests for the furnace's liquid experience tank, choosing at generation time
 * between the full tank suite and a single fallback test by whether xpworks is loaded. Each test
 * gets a formed furnace core from helpers in the sibling test classes, then either loads input and
 * fuel and lets it smelt, or sets the tank amount directly. It then checks tank amount and
 * capacity, the block fluid capability on every face, saved NBT, the split values sent to the
 * client, or the orbs dropped on breaking. The asserted figures assume recipe experience enters
 * the tank at 20 mB per point.
 */
package com.vallevan.colossalfurnace.gametest;

import com.mojang.logging.LogUtils;
import com.vallevan.colossalfurnace.block.ColossalFurnaceCoreBlockEntity;
import com.vallevan.colossalfurnace.block.LiquidXpTank;
import com.vallevan.colossalfurnace.menu.ColossalFurnaceMenu;
import com.vallevan.colossalfurnace.menu.ColossalSyncData;
import com.vallevan.colossalfurnace.tier.Tier;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestGenerator;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;

import org.slf4j.Logger;

/**
 * The XP tank.
 *
 * <p>With {@code xpworks} loaded these check the tank itself; without it, a single
 * test asserts the 1.1.0 behaviour, fallback and figures included.
 */
@GameTestHolder("colossalfurnace")
public class XpTankGameTests {
    /**
     * Every test registered through add uses this structure template.
     */
    private static final String TEMPLATE = "colossalfurnace:empty";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once when tests are collected, so only the branch matching the current mod list is ever
     * registered.
     */
    @GameTestGenerator
    public static List<TestFunction> tests() {
        List<TestFunction> tests = new ArrayList<>();
        // Tests that wait for smelting get 300 ticks; tests that assert straight away and call
        // succeed get 100.
        if (ModList.get().isLoaded("xpworks")) {
            add(tests, "xp_tank_recipe_xp_lands_in_tank", 300, XpTankGameTests::recipeXpLandsInTank);
            add(tests, "xp_tank_size_per_tier", 100, XpTankGameTests::sizePerTier);
            add(tests, "xp_tank_extract_only_on_all_216", 100, XpTankGameTests::extractOnly);
            add(tests, "xp_tank_full_falls_back_to_output_xp", 300, XpTankGameTests::fullTankFallback);
            add(tests, "xp_tank_over_size_after_tier_drop", 300, XpTankGameTests::overSizeAfterTierDrop);
            add(tests, "xp_tank_break_releases_orbs", 100, XpTankGameTests::breakReleasesOrbs);
            add(tests, "xp_tank_save_reload", 100, XpTankGameTests::saveReload);
            add(tests, "xp_tank_gauge_sync", 100, XpTankGameTests::gaugeSync);
        } else {
            add(tests, "no_xpworks_behaves_like_1_1_0", 300, XpTankGameTests::withoutXpWorks);
        }
        return tests;
    }

    private static void add(List<TestFunction> tests, String name, int timeoutTicks, Consumer<GameTestHelper> test) {
        // Arguments are batch, name, template, timeout in ticks, zero setup ticks, required, and
        // the test body.
        tests.add(new TestFunction("defaultBatch", name, TEMPLATE, timeoutTicks, 0L, true, test));
    }

    private static IFluidHandler capability(GameTestHelper helper, BlockPos relative, Direction side) {
        // Converts the structure-relative position to a world position; side may be null for a
        // side-less query, and the result is null when the block exposes no fluid handler.
        return helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, helper.absolutePos(relative), side);
    }

    private static ColossalFurnaceCoreBlockEntity reload(GameTestHelper helper, ColossalFurnaceCoreBlockEntity core, CompoundTag tag) {
        // Builds a detached block entity from the tag at the core's position and state, so the
        // live core in the level is untouched and both can be compared.
        BlockEntity loaded = BlockEntity.loadStatic(core.getBlockPos(), core.getBlockState(), tag,
                helper.getLevel().registryAccess());
        if (loaded instanceof ColossalFurnaceCoreBlockEntity copy) return copy;
        // fail ends the test by throwing, so the throw below only gives the method a return on
        // every path.
        helper.fail("reloaded block entity is " + loaded);
        throw new IllegalStateException();
    }

    // Smelting XP goes into the tank instead of being stored with the output
    private static void recipeXpLandsInTank(GameTestHelper helper) {
        // The furnace starts from the formed core returned by the shared helper.
        ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
        // An EMPTY result means the fluid lookup found nothing, which would make every amount
        // check below meaningless.
        helper.assertTrue(LiquidXpTank.fluid() != Fluids.EMPTY, "xpworks:liquid_experience not found");
        core.input.setStackInSlot(0, new ItemStack(Items.RAW_GOLD, 10));
        core.input.setStackInSlot(1, new ItemStack(Items.RAW_IRON, 10)); // 10 x 0.7
        // Four coal is enough fuel for the twenty items here; the same load is reused by the other
        // smelting tests.
        core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 4));

        // succeedWhen reruns this lambda each tick until no assertion throws or the 300-tick
        // timeout ends the test.
        helper.succeedWhen(() -> {
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.GOLD_INGOT)
                    + ColossalFurnaceGameTests.count(core.output, Items.IRON_INGOT), 20, "ingots");
            // 10 x 1.0 + 10 x 0.7 points at 20 mB a point; the tank is empty going in
            helper.assertValueEqual(core.xpTank.amount(), 340, "mB in the tank");
            // Zero here proves none of the 17 points went to the output's own store while the tank
            // had room; 17 × 20 gives the 340 mB above.
            helper.assertValueEqual(core.output.storedExperience, 0f, "XP stored with the output");
            // Checks the fluid type too, so a tank holding 340 mB of some other fluid would still
            // fail.
            FluidStack inTank = core.xpTank.getFluidInTank(0);
            helper.assertTrue(inTank.getFluid() == LiquidXpTank.fluid(),
                    "tank fluid is " + inTank.getFluid());
        });
    }

    private static void sizePerTier(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
        // Sizes in buckets, one per Tier constant in declaration order; × 1000 gives mB, so the
        // last, 20,000 buckets, is the 20,000,000 mB asserted in gaugeSync.
        int[] buckets = {250, 500, 1000, 2000, 4000, 20000};
        Tier[] tiers = Tier.values();
        for (int i = 0; i < tiers.length; i++) {
            Tier tier = tiers[i];
            // Tier 1 needs an empty upgrade slot; Tier 20 is reached by a Tier 5 upgrade plus all
            // four bonus upgrades, every other tier by its own upgrade item.
            core.upgrade.setStackInSlot(0, tier == Tier.TIER_1 ? ItemStack.EMPTY
                    : Tier20GameTests.upgrade(tier == Tier.TIER_20 ? Tier.TIER_5 : tier));
            // The bonus slots are rewritten on every pass so bonuses left from an earlier tier
            // cannot raise the current one.
            for (int b = 0; b < 4; b++) {
                core.bonus.setStackInSlot(b, tier == Tier.TIER_20
                        ? Tier20GameTests.upgrade(Tier.BONUS_TIERS.get(b)) : ItemStack.EMPTY);
            }
            // The tier is checked before the size so a wrong size can't be caused by the slots
            // giving a different tier.
            helper.assertTrue(core.currentTier() == tier, "tier " + core.currentTier() + ", wanted " + tier);
            // Both the tank and the capability report capacity in mB, hence the × 1000.
            helper.assertValueEqual(core.xpTank.capacity(), buckets[i] * 1000, tier + " tank size (mB)");
            // the capability reports the same size
            helper.assertValueEqual(capability(helper, ColossalFurnaceGameTests.MIN, Direction.NORTH)
                    .getTankCapacity(0), buckets[i] * 1000, tier + " capability size");
        }
        // Everything above runs synchronously in one tick, so the test succeeds directly.
        helper.succeed();
    }

    private static void extractOnly(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
        // Puts 1000 mB in without smelting, so fills and drains start from a known amount.
        core.xpTank.setAmount(1000);
        // Used both for fill attempts, as a copy each time, and for the isFluidValid check.
        FluidStack xp = new FluidStack(LiquidXpTank.fluid(), 100);

        // No block of the structure accepts a fill, on any face
        for (BlockPos pos : ColossalFurnaceGameTests.cube()) {
            for (Direction side : Direction.values()) {
                IFluidHandler handler = capability(helper, pos, side);
                // A missing handler would make the fill checks pass for the wrong reason, so it
                // fails and stops here.
                if (handler == null) { helper.fail("no fluid capability at " + pos + " side " + side); return; }
                helper.assertValueEqual(handler.fill(xp.copy(), IFluidHandler.FluidAction.EXECUTE), 0,
                        "filled Liquid Experience at " + pos);
                helper.assertValueEqual(handler.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE), 0,
                        "filled water at " + pos);
                helper.assertFalse(handler.isFluidValid(0, xp), "isFluidValid");
            }
        }
        // 216 blocks × 6 faces = 1,296 block-face pairs; the amount must still be the 1000 set
        // above.
        helper.assertValueEqual(core.xpTank.amount(), 1000, "after 1,296 fill attempts");

        // Draining gives Liquid Experience, and nothing for any other fluid
        IFluidHandler pipe = capability(helper, ColossalFurnaceGameTests.MIN.offset(5, 0, 3), Direction.EAST);
        // SIMULATE reports what would come out without removing it, which the unchanged 1000 below
        // confirms.
        FluidStack simulated = pipe.drain(300, IFluidHandler.FluidAction.SIMULATE);
        helper.assertTrue(simulated.getFluid() == LiquidXpTank.fluid() && simulated.getAmount() == 300,
                "simulated drain " + simulated);
        helper.assertValueEqual(core.xpTank.amount(), 1000, "after simulate");
        // 1000 − 300 leaves the 700 checked next.
        helper.assertValueEqual(pipe.drain(300, IFluidHandler.FluidAction.EXECUTE).getAmount(), 300, "drained");
        helper.assertValueEqual(core.xpTank.amount(), 700, "after drain");
        // The water drain must also remove nothing, which the full 700 coming out below confirms.
        helper.assertTrue(pipe.drain(new FluidStack(Fluids.WATER, 100), IFluidHandler.FluidAction.EXECUTE).isEmpty(),
                "drained water");

        // Asking for more than there is drains what there is
        helper.assertValueEqual(capability(helper, ColossalFurnaceGameTests.MIN.offset(0, 5, 0), Direction.UP)
                .drain(new FluidStack(LiquidXpTank.fluid(), 5000), IFluidHandler.FluidAction.EXECUTE).getAmount(),
                700, "drain more than there is (by fluid)");
        // The 700 came out through a different block and face from pipe, so both reach the one
        // shared tank, and the 5000 request was capped at what was held.
        helper.assertValueEqual(core.xpTank.amount(), 0, "empty");
        // Draining an empty tank gives an empty stack rather than failing.
        helper.assertTrue(pipe.drain(100, IFluidHandler.FluidAction.EXECUTE).isEmpty(), "drain from empty");
        helper.succeed();
    }

    private static void fullTankFallback(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
        // Read from the core rather than fixed, so the test holds for whatever tier formedCore
        // builds.
        int size = core.xpTank.capacity();
        // Leaves exactly 50 mB of room.
        core.xpTank.setAmount(size - 50);
        core.input.setStackInSlot(0, new ItemStack(Items.RAW_GOLD, 10));
        core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 4));

        // 50 mB takes 2.5 points; the rest is stored with the output, so a full
        // tank loses nothing
        helper.succeedWhen(() -> {
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.GOLD_INGOT), 10, "ingots");
            helper.assertValueEqual(core.xpTank.amount(), size, "tank full");
            // Ten raw gold give 10 points; 50 mB ÷ 20 = 2.5 fit the tank and 10 − 2.5 = 7.5 stay
            // with the output.
            helper.assertValueEqual(core.output.storedExperience, 7.5f, "XP stored with the output");
        });
    }

    private static void overSizeAfterTierDrop(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = Tier20GameTests.tier20Core(helper);
        // 15,000,000 mB is under the Tier 20 size of 20,000,000 but well over Tier 5's 4,000,000.
        core.xpTank.setAmount(15_000_000);
        core.bonus.setStackInSlot(0, ItemStack.EMPTY); // 20 -> 5
        helper.assertTrue(core.currentTier() == Tier.TIER_5, "tier after taking a bonus upgrade out");
        // A tier drop shrinks the capacity but leaves the stored amount as it was, so the tank can
        // hold more than its size.
        helper.assertValueEqual(core.xpTank.capacity(), 4_000_000, "Tier 5 size");
        helper.assertValueEqual(core.xpTank.amount(), 15_000_000, "kept after the tier drop");

        core.input.setStackInSlot(0, new ItemStack(Items.RAW_GOLD, 10)); // 1.0 XP each
        core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 4));
        helper.succeedWhen(() -> {
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.GOLD_INGOT), 10, "ingots");
            // While the amount is above the size no smelted experience is added, so all 10 points
            // end up with the output.
            helper.assertValueEqual(core.xpTank.amount(), 15_000_000, "nothing added while over the size");
            helper.assertValueEqual(core.output.storedExperience, 10f, "XP stored with the output");

            // Drain it below the size and only the space up to the size fills
            capability(helper, ColossalFurnaceGameTests.MIN, Direction.DOWN)
                    .drain(11_000_100, IFluidHandler.FluidAction.EXECUTE);
            // 15,000,000 − 11,000,100 = 3,999,900, which leaves 100 mB of room under the 4,000,000
            // size.
            helper.assertValueEqual(core.xpTank.amount(), 3_999_900, "after draining below the size");
            // offer returns the points it could not store: 100 mB ÷ 20 = 5 points fit, so 10 − 5 =
            // 5 come back. This drain and offer only run on the tick the smelting checks above
            // pass, since a failed assertion ends the lambda first.
            helper.assertValueEqual(core.xpTank.offer(10f), 5f, "points that didn't fit");
            helper.assertValueEqual(core.xpTank.amount(), 4_000_000, "filled up to the size");
        });
    }

    // Breaking the structure releases the tank's contents as experience orbs
    private static void breakReleasesOrbs(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = Tier20GameTests.tier20Core(helper);
        // The asserts below expect exactly 1,000,000 points in orbs and an empty tank, so the 15
        // mB remainder, under one point, produces no orb.
        core.xpTank.setAmount(20_000_015); // 1,000,000 points plus 15 mB
        // Destroys one structure block with drops enabled.
        helper.getLevel().destroyBlock(helper.absolutePos(ColossalFurnaceGameTests.MIN.offset(5, 3, 0)), true);

        long points = 0;
        int orbs = 0;
        // Counts every orb entity inside the test's bounds; the predicate accepts them all.
        for (ExperienceOrb orb : helper.getLevel().getEntities(EntityType.EXPERIENCE_ORB, helper.getBounds(), e -> true)) {
            // One orb entity can stand for several merged orbs of the same value, so its points
            // are value × count, multiplied as long.
            points += (long) orb.getValue() * orbCount(orb);
            orbs++;
        }
        // Logs the entity count for inspection; only the bound below is asserted.
        LOGGER.info("XP tank break: 1,000,000 points came out as {} orb entities", orbs);
        helper.assertValueEqual(points, 1_000_000L, "points in orbs");
        // Under 1,000 entities for 1,000,000 points means the output was merged into large orbs.
        helper.assertTrue(orbs < 1_000, "orb entities: " + orbs);
        helper.assertValueEqual(core.xpTank.amount(), 0, "tank after breaking");
        helper.succeed();
    }

    // The orb's merged count is private, so it is read reflectively
    private static int orbCount(ExperienceOrb orb) {
        try {
            // If no field has this name, the resulting exception is wrapped in an
            // IllegalStateException, which fails the test.
            Field field = ExperienceOrb.class.getDeclaredField("count");
            // Needed because the field is private.
            field.setAccessible(true);
            return field.getInt(orb);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void saveReload(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
        // An empty tank must not write the tank key at all.
        CompoundTag empty = core.saveWithFullMetadata(helper.getLevel().registryAccess());
        helper.assertFalse(empty.contains("colossal_xp_tank"), "empty tank wrote a key");

        core.xpTank.setAmount(12_345);
        // 0.03 points × 20 = 0.6 mB, under 1 mB, so the amount stays 12,345 yet the return of 0
        // shows nothing was refused.
        helper.assertValueEqual(core.xpTank.offer(0.03f), 0f, "0.6 mB carried"); // a fraction is carried, not refused
        // Saved after the offer so the tag holds the 0.6 mB carry as well as the amount.
        CompoundTag tag = core.saveWithFullMetadata(helper.getLevel().registryAccess());
        helper.assertTrue(tag.contains("colossal_xp_tank"), "tank key missing");

        ColossalFurnaceCoreBlockEntity copy = reload(helper, core, tag);
        helper.assertValueEqual(copy.xpTank.amount(), 12_345, "mB after reload");
        copy.xpTank.offer(0.02f); // 0.6 + 0.4 = 1 mB more
        // 0.02 points × 20 is only 0.4 mB, so reaching 12,346 proves the 0.6 carry was restored
        // from the tag.
        helper.assertValueEqual(copy.xpTank.amount(), 12_346, "carry kept over the reload");

        // A 1.0.0 save has no tank key and has to load with an empty tank
        try {
            // A tag with no tank key must load as an empty tank. A parse or load exception is
            // turned into a test failure below rather than a crash.
            ColossalFurnaceCoreBlockEntity legacy = reload(helper, core, TagParser.parseTag(
                    "{backstock:[{count:3,id:\"minecraft:gold_ingot\"}],burn_time:1454,burn_value:1600,colossal_growth_carry:0.0d,colossal_heart:{Items:[{Slot:0,components:{\"colossalfurnace:growth\":1234},count:1,id:\"colossalfurnace:unfinished_tier_4_upgrade\"}],Size:1},colossal_heat_carry:0.6666666666666663d,colossal_progress_carry:0.5d,colossal_upgrade:{Items:[{Slot:0,count:1,id:\"colossalfurnace:tier_2_upgrade\"}],Size:1},fuel:{Items:[{Slot:17,count:29,id:\"minecraft:coal\"}],Size:18},id:\"colossalfurnace:colossal_furnace_core\",input:{Items:[{Slot:3,count:5,id:\"minecraft:diamond\"}],Size:27},multiprocess_upgrades:{Items:[],Size:1},output:{Items:[{Slot:0,count:7,id:\"minecraft:copper_ingot\"},{Slot:26,count:50,id:\"minecraft:iron_ingot\"}],Size:27,xp:0.0f},recipes:[{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}},{inputs:[{count:1,id:\"minecraft:raw_gold\"}],progress:22,recipe:{experience:1.0f,group:\"gold_ingot\",ingredients:[{count:1,item:\"minecraft:raw_gold\"}],results:[{count:1,id:\"minecraft:gold_ingot\"}]}}],x:-3302941,y:-56,z:11409918}"));
            helper.assertValueEqual(legacy.xpTank.amount(), 0, "1.0.0 save: tank");
        } catch (Exception e) {
            // Reports the exception in the failure message.
            helper.fail("1.0.0 save: " + e);
        }
        helper.succeed();
    }

    // The amount and the size each travel to the client as two 16-bit halves
    private static void gaugeSync(GameTestHelper helper) {
        ColossalFurnaceCoreBlockEntity core = Tier20GameTests.tier20Core(helper);
        // The values are read through get after each setAmount, so each read reflects the amount
        // just set.
        ColossalSyncData data = new ColossalSyncData(core);
        // The values cover the short sign boundary (32767/32768), the carry into the high half
        // (65535/65536), the Tier 20 size and a figure near the int maximum.
        for (int amount : new int[]{0, 1, 32767, 32768, 65535, 65536, 12_345_678, 20_000_000, 2_000_000_000}) {
            core.xpTank.setAmount(amount);
            // Vanilla sends data-slot values as shorts, so the cast reproduces the sign extension
            // the client sees: 32768 arrives with a low half of −32768 and join must still rebuild
            // 32768.
            int lo = (short) data.get(ColossalSyncData.TANK_LO);
            int hi = (short) data.get(ColossalSyncData.TANK_HI);
            helper.assertValueEqual(ColossalSyncData.join(lo, hi), amount, "amount through the client");
        }
        // The capacity is split the same way; Tier 20 is 20,000,000 mB.
        int capLo = (short) data.get(ColossalSyncData.TANK_CAPACITY_LO);
        int capHi = (short) data.get(ColossalSyncData.TANK_CAPACITY_HI);
        helper.assertValueEqual(ColossalSyncData.join(capLo, capHi), 20_000_000, "Tier 20 size through the client");

        // The menu shows the gauge when the tank is there
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Opens the real menu for a mock survival player, so hasTank reflects what the client
        // would be given.
        ColossalFurnaceMenu menu = (ColossalFurnaceMenu) Tier20GameTests.openMenu(core, player);
        helper.assertTrue(menu.hasTank(), "gauge shown with XP Works");
        // The menu size must match the split capacity checked above.
        helper.assertValueEqual(menu.tankCapacity(), 20_000_000, "menu tank size");
        helper.succeed();
    }

    // Without XP Works: no tank, no capability, no gauge, and the XP stays with the output
    private static void withoutXpWorks(GameTestHelper helper) {
        // The same formed core as the main tests, but with the tank feature absent.
        ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
        // The fallback test expects the tank feature to report itself unavailable.
        helper.assertFalse(LiquidXpTank.available(), "XP Works seen without XP Works");
        // A zero-size tank is the sign that no tank exists.
        helper.assertValueEqual(core.xpTank.capacity(), 0, "tank size");

        // Every block and face, plus a side-less query below, must expose no fluid handler.
        for (BlockPos pos : ColossalFurnaceGameTests.cube()) {
            for (Direction side : Direction.values()) {
                helper.assertTrue(capability(helper, pos, side) == null,
                        "fluid capability at " + pos + " side " + side);
            }
            helper.assertTrue(capability(helper, pos, null) == null, "fluid capability at " + pos);
        }

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ColossalFurnaceMenu menu = (ColossalFurnaceMenu) Tier20GameTests.openMenu(core, player);
        // The gauge is hidden when there is no tank.
        helper.assertFalse(menu.hasTank(), "gauge shown without XP Works");

        core.input.setStackInSlot(0, new ItemStack(Items.RAW_GOLD, 10));
        core.fuel.setStackInSlot(0, new ItemStack(Items.COAL, 4));
        // no tank: the XP is stored with the output
        helper.succeedWhen(() -> {
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.GOLD_INGOT), 10, "ingots");
            // All 10 points from ten raw gold stay with the output.
            helper.assertValueEqual(core.output.storedExperience, 10f, "XP stored with the output");
            helper.assertValueEqual(core.xpTank.amount(), 0, "tank");
            // Saved after smelting, so the tag cannot hold a tank key even once experience exists.
            CompoundTag tag = core.saveWithFullMetadata(helper.getLevel().registryAccess());
            helper.assertFalse(tag.contains("colossal_xp_tank"), "tank key written without XP Works");
        });
    }
}
