package com.vallevan.colossalfurnace.gametest;

import com.vallevan.colossalfurnace.block.ColossalFurnaceCoreBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestGenerator;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;

/**
 * Game tests against Mekanism's fluid handlers, generated only when Mekanism is loaded.
 *
 * We test by placing a real Mekanism Fluid Tank and using the fluid handler it exposes.
 */
@GameTestHolder("colossalfurnace")
public class MekanismGameTests {
    private static final String TEMPLATE = "colossalfurnace:empty";

    public static final String MEKANISM = "mekanism";

    static final ResourceLocation BASIC_FLUID_TANK = ResourceLocation.fromNamespaceAndPath(MEKANISM, "basic_fluid_tank");

    @GameTestGenerator
    public static List<TestFunction> tests() {
        List<TestFunction> tests = new ArrayList<>();
        // Without Mekanism the generator returns an empty list, so the test is never registered
        // rather than failing.
        if (ModList.get().isLoaded(MEKANISM)) {
            add(tests, "mekanism_fluid_tank_full_of_lava", 300, MekanismGameTests::fluidTankFullOfLava);
        }
        return tests;
    }

    private static void add(List<TestFunction> tests, String name, int timeoutTicks, Consumer<GameTestHelper> test) {
        // Zero setup ticks; the test is marked required, so a failure fails the run.
        tests.add(new TestFunction("defaultBatch", name, TEMPLATE, timeoutTicks, 0, true, test));
    }

    /**
     * A full {@code Basic Fluid Tank} with the furnace pulling on it: we register nothing and
     * use no Mekanism code but the block and its fluid handler.
     */
    private static void fluidTankFullOfLava(GameTestHelper helper) {
        Block block = BuiltInRegistries.BLOCK.get(BASIC_FLUID_TANK);
        // An unknown id resolves to air in the block registry, so air means Mekanism registers no
        // block under this name.
        if (block == Blocks.AIR) {
            helper.fail("no " + BASIC_FLUID_TANK + " with Mekanism loaded");
            return;
        }

        ColossalFurnaceCoreBlockEntity core = ColossalFurnaceGameTests.formedCore(helper);
        helper.setBlock(LavaGameTests.EAST, block);

        // Fill the tank to its capacity so the amount the furnace takes is a known quantity.
        IFluidHandler tank = helper.getLevel().getCapability(
                Capabilities.FluidHandler.BLOCK, helper.absolutePos(LavaGameTests.EAST), Direction.WEST);
        // A missing handler fails here rather than throwing on the calls below.
        if (tank == null) {
            helper.fail("the Mekanism Fluid Tank has no fluid handler on its west side");
            return;
        }
        int capacity = tank.getTankCapacity(0);
        int filled = tank.fill(new FluidStack(Fluids.LAVA, capacity), IFluidHandler.FluidAction.EXECUTE);
        // At least one bucket must fit for the 1000 mB check to be possible, and the fill must be
        // accepted in full.
        helper.assertTrue(capacity >= 1000 && filled == capacity,
                "filled " + filled + " of " + capacity + " mB");

        int ingots = 200;
        LavaGameTests.rawIron(core, ingots);
        // The check is retried each tick until it passes or the 300-tick timeout ends the test.
        helper.succeedWhen(() -> {
            helper.assertValueEqual(ColossalFurnaceGameTests.count(core.output, Items.IRON_INGOT), ingots, "ingots");
            helper.assertTrue(core.inFlightRecipes.isEmpty(), "still cooking");
            // Exactly one bucket came off: the tank holds what we put in, less what went down.
            FluidStack left = tank.getFluidInTank(0);
            helper.assertTrue(left.getFluid() == Fluids.LAVA, "the tank holds " + left.getFluid());
            // For example, with 14000 mB of capacity, exactly 13000 mB must remain.
            helper.assertValueEqual(capacity - left.getAmount(), 1000, "mB taken from the Mekanism tank");
        });
    }
}
