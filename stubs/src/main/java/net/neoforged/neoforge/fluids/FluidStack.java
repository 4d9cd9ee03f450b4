// Stand-in for NeoForge's FluidStack: only the members this mod calls.
package net.neoforged.neoforge.fluids;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    /**
     * Unlike NeoForge's FluidStack, this stub keeps no data components, so a copy carries only the
     * fluid and the amount.
     */
    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return this == EMPTY || this.fluid == Fluids.EMPTY || this.amount <= 0;
    }

    public Fluid getFluid() {
        return this.isEmpty() ? Fluids.EMPTY : this.fluid;
    }

    public int getAmount() {
        return this.isEmpty() ? 0 : this.amount;
    }

    public void setAmount(int amount) {
        if (this == EMPTY)
            throw new IllegalStateException("Can't modify the empty stack.");
        this.amount = amount;
    }

    public void grow(int amount) {
        this.setAmount(this.amount + amount);
    }

    public void shrink(int amount) {
        this.grow(-amount);
    }

    public boolean is(TagKey<Fluid> tag) {
        return this.getFluid().is(tag);
    }

    public boolean is(Fluid fluid) {
        return this.getFluid() == fluid;
    }

    public FluidStack copy() {
        return this.isEmpty() ? EMPTY : new FluidStack(this.fluid, this.amount);
    }

    public FluidStack copyWithAmount(int amount) {
        return this.isEmpty() || amount <= 0 ? EMPTY : new FluidStack(this.fluid, amount);
    }

    public static boolean isSameFluid(FluidStack first, FluidStack second) {
        return first.getFluid() == second.getFluid();
    }

    @Override
    public String toString() {
        return this.getAmount() + " mB " + this.getFluid();
    }
}
