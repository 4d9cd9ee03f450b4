package com.vallevan.colossalfurnace.block;

import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** A drain-only tank of {@code xpworks:liquid_experience}, looked up by id so xpworks stays an optional dependency. */
public class LiquidXpTank implements IFluidHandler {

    public static final String XPWORKS = "xpworks";
    public static final ResourceLocation LIQUID_EXPERIENCE_ID =
            ResourceLocation.fromNamespaceAndPath(XPWORKS, "liquid_experience");

    /** Millibuckets of liquid experience per experience point. */
    public static final int MB_PER_POINT = 20;

    /** Tolerance for floating-point error when converting points to whole millibuckets. */
    private static final double EPSILON = 0.01;

    /**
     * Shared by all tanks, because the registry lookup is the same for each.
     */
    @Nullable private static Fluid cachedFluid = null;

    private final IntSupplier capacityMb;
    private final Runnable onChanged;
    private int amount = 0;
    /**
     * Holds the fractional millibucket, between 0 and 1, left from earlier offers.
     */
    private double carry = 0;

    public LiquidXpTank(IntSupplier capacityMb, Runnable onChanged) {
        this.capacityMb = capacityMb;
        this.onChanged = onChanged;
    }

    /** Whether xpworks' liquid experience fluid is registered. */
    public static boolean available() {
        return fluid() != Fluids.EMPTY;
    }

    public static Fluid fluid() {
        Fluid fluid = cachedFluid;
        if (fluid == null) {
            boolean loaded = ModList.get() != null && ModList.get().isLoaded(XPWORKS);
            fluid = loaded ? BuiltInRegistries.FLUID.get(LIQUID_EXPERIENCE_ID) : Fluids.EMPTY;
            // An empty lookup while xpworks is loaded is not cached, so it is retried later.
            if (!loaded || fluid != Fluids.EMPTY) cachedFluid = fluid;
        }
        return fluid;
    }

    public int amount() {
        return amount;
    }

    public int capacity() {
        // Without xpworks the capacity is 0, so offer returns every point.
        return available() ? Math.max(0, capacityMb.getAsInt()) : 0;
    }

    /** Sets the stored amount, clamped to zero. */
    public void setAmount(int mb) {
        amount = Math.max(0, mb);
        onChanged.run();
    }

    /** Adds {@code points} as liquid experience, carrying fractional millibuckets; returns the points that did not fit. */
    public float offer(float points) {
        if (points <= 0) return 0.0f;
        int free = capacity() - amount;
        if (free <= 0) return points;
        double exact = points * (double) MB_PER_POINT + carry;
        // EPSILON lets 0.999 count as a whole millibucket. Example: 0.07 points gives 1.4, so 1 is
        // stored and 0.4 is carried.
        long whole = (long) (exact + EPSILON);
        if (whole <= free) {
            // Clamped because EPSILON can make whole exceed exact slightly.
            carry = Math.max(0.0, exact - whole);
            if (whole > 0) {
                amount += (int) whole;
                onChanged.run();
            }
            return 0.0f;
        }
        // On overflow the tank fills to capacity, the carry is dropped, and the excess goes back
        // as points. Example: free 10, exact 30 returns 1.0 point.
        amount += free;
        carry = 0.0;
        onChanged.run();
        return (float) ((exact - free) / MB_PER_POINT);
    }

    /** Empties the tank and returns the whole points it held; any remainder under one point is lost. */
    public int takeAllPoints() {
        // Example: 59 mb gives 2 points, and the remaining 19 mb is discarded.
        int points = amount / MB_PER_POINT;
        amount = 0;
        carry = 0.0;
        onChanged.run();
        return points;
    }

    public boolean isEmpty() {
        // A tank holding only a fractional carry still counts as non-empty.
        return amount <= 0 && carry <= 0.0;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("amount", amount);
        tag.putDouble("carry", carry);
        return tag;
    }

    public void load(CompoundTag tag) {
        amount = Math.max(0, tag.getInt("amount"));
        carry = Math.max(0.0, tag.getDouble("carry"));
    }

    private FluidStack stack(int mb) {
        Fluid fluid = fluid();
        return mb > 0 && fluid != Fluids.EMPTY
                ? new FluidStack(fluid, mb) : FluidStack.EMPTY;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return tank == 0 ? stack(amount) : FluidStack.EMPTY;
    }

    @Override
    public int getTankCapacity(int tank) {
        return tank == 0 ? capacity() : 0;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return false; // Drain only: external fills are not accepted.
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        return 0;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || resource.getFluid() != fluid()) return FluidStack.EMPTY;
        return drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        // A negative request is clamped to zero.
        int drained = Math.min(Math.max(0, maxDrain), amount);
        FluidStack result = stack(drained);
        // A simulated drain reports the result without changing the amount.
        if (!result.isEmpty() && action.execute()) {
            amount -= drained;
            onChanged.run();
        }
        return result;
    }
}
