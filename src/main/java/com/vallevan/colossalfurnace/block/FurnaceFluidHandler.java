package com.vallevan.colossalfurnace.block;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * The cube's block-level fluid handler: tank 0 shows the core's xp tank, which can be drained;
 * tank 1 is a lava intake whose fills the core handles.
 */
public final class FurnaceFluidHandler implements IFluidHandler {

	/**
	 * Tank indices as exposed by getTanks.
	 */
	public static final int XP_TANK = 0;
	public static final int LAVA_INLET = 1;
	public static final int LAVA_INLET_SIZE = 1000; // reported capacity of the lava intake

	private final ColossalFurnaceCoreBlockEntity core;

	FurnaceFluidHandler(ColossalFurnaceCoreBlockEntity core) {
		this.core = core;
	}

	@Override
	public int getTanks() {
		return 2;
	}

	@Override
	public FluidStack getFluidInTank(int tank) {
		// The lava intake always reports empty; accepted lava is handed straight to the core.
		return tank == XP_TANK ? this.core.xpTank.getFluidInTank(0) : FluidStack.EMPTY;
	}

	@Override
	public int getTankCapacity(int tank) {
		return switch (tank) {
			case XP_TANK -> this.core.xpTank.getTankCapacity(0);
			// Only a reported capacity; nothing is stored here.
			case LAVA_INLET -> LAVA_INLET_SIZE;
			default -> 0;
		};
	}

	@Override
	public boolean isFluidValid(int tank, FluidStack stack) {
		return tank == LAVA_INLET && LavaFuel.isLava(stack);
	}

	@Override
	public int fill(FluidStack resource, FluidAction action) {
		// The tank index isn't considered: every fill is passed to the core to accept or reject.
		return this.core.acceptLava(resource, action);
	}

	@Override
	public FluidStack drain(FluidStack resource, FluidAction action) {
		// Both drain variants reach only the xp tank, so lava can never be drained.
		return this.core.xpTank.drain(resource, action);
	}

	@Override
	public FluidStack drain(int maxDrain, FluidAction action) {
		return this.core.xpTank.drain(maxDrain, action);
	}
}
