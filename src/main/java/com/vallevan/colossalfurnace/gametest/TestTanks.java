package com.vallevan.colossalfurnace.gametest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * A fluid tank block for game tests: a vanilla block that exports a {@code FluidHandler.BLOCK}
 * capability backed by a bare {@link FluidTank} kept in a map by position.
 */
public final class TestTanks {
    /**
     * Every block of this type gets the capability, but only positions placed through this class
     * return a tank.
     */
    public static final Block BLOCK = Blocks.TINTED_GLASS;

    /**
     * Keys include the dimension so equal coordinates in different levels don't share a tank.
     * Entries stay until removed.
     */
    private static final Map<GlobalPos, FluidTank> TANKS = new ConcurrentHashMap<>();

    private TestTanks() {}

    public static void register(RegisterCapabilitiesEvent event) {
        // The side is ignored, so all faces share one tank. Positions without an entry yield null,
        // meaning no handler.
        event.registerBlock(Capabilities.FluidHandler.BLOCK,
                (level, pos, state, be, side) -> TANKS.get(GlobalPos.of(level.dimension(), pos)), BLOCK);
    }

    /**
     * Places a test tank block at {@code relative} holding {@code amount} of {@code fluid}
     * in a tank of the given capacity, and returns that tank.
     */
    public static FluidTank place(GameTestHelper helper, BlockPos relative, int capacity, Fluid fluid, int amount) {
        BlockPos pos = helper.absolutePos(relative);
        FluidTank tank = new FluidTank(capacity);
        // A zero or negative amount leaves the tank empty.
        if (amount > 0) {
            tank.fill(new FluidStack(fluid, amount), IFluidHandler.FluidAction.EXECUTE);
        }
        // The tank is stored before the block is set, so any lookup the placement triggers already
        // finds it.
        TANKS.put(GlobalPos.of(helper.getLevel().dimension(), pos.immutable()), tank);
        helper.setBlock(relative, BLOCK);
        // Cached capabilities at this position must be refreshed to see the new tank.
        helper.getLevel().invalidateCapabilities(pos);
        return tank;
    }

    public static void remove(GameTestHelper helper, BlockPos relative) {
        BlockPos pos = helper.absolutePos(relative);
        TANKS.remove(GlobalPos.of(helper.getLevel().dimension(), pos.immutable()));
        helper.setBlock(relative, Blocks.AIR);
        helper.getLevel().invalidateCapabilities(pos);
    }
}
