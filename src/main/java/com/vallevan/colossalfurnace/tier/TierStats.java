package com.vallevan.colossalfurnace.tier;

/**
 * A tier in terms you choose: how many items cook at once, how long one takes to finish,
 * and how many finish per coal.
 */
public record TierStats(int maxRecipes, int cookTicks, double itemsPerCoal) {
    /** Vanilla furnace cook time: the reference for "standard" speed. */
    public static final int VANILLA_COOK_TICKS = 200;
    /** Vanilla furnace fuel efficiency: items smelted per coal. */
    public static final double VANILLA_ITEMS_PER_COAL = 8.0;

    /** Progress per tick, relative to the vanilla cook time. */
    public double progressPerTick() {
        // For example, cookTicks 100 gives 2.0 per tick, so one vanilla cook of 200 units finishes
        // in 100 ticks.
        return (double) VANILLA_COOK_TICKS / cookTicks;
    }

    /** Heat per unit of progress: the vanilla items per coal divided by this tier's. */
    public double heatPerProgress() {
        // For example, itemsPerCoal 16 gives 0.5, half the vanilla fuel per unit.
        return VANILLA_ITEMS_PER_COAL / itemsPerCoal;
    }
}
