package com.vallevan.colossalfurnace.tier;

import com.vallevan.colossalfurnace.ModContent;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Constructor arguments, in order: number, config key, maxRecipes, cookTicks, itemsPerCoal, input,
 * fuel and output slots, and default tank buckets.
 */
public enum Tier {
    TIER_1(1, "tier1", 512, 100, 16.0, 27, 18, 27, 250),
    TIER_2(2, "tier2",  768, 80, 24.0, 27, 18, 27, 500),
    TIER_3(3, "tier3",  1024, 60, 32.0, 27, 18, 27, 1_000),
    TIER_4(4, "tier4", 1344, 50, 48.0, 27, 18, 27, 2_000),
    TIER_5(5, "tier5", 1728, 40, 64.0, 27, 18, 27, 4_000),
    /**
     * Slot counts are five times Tier 5's (27 × 5 = 135, 18 × 5 = 90). 20,000 buckets at 50 XP
     * points each is 1,000,000 points.
     */
    TIER_20(20, "tier20",  8640, 40, 64.0, 135, 90, 135, 20_000);

    /** Tier upgrades for the four bonus slots (a 135/90/135-slot furnace), in slot order. */
    public static final List<Tier> BONUS_TIERS = List.of(TIER_2, TIER_3, TIER_4, TIER_5);

    private final int number;
    public final String configKey;
    public final TierStats defaults;
    /** Item-handler slot counts per tier. */
    public final int inputSlots;
    public final int fuelSlots;
    public final int outputSlots;
    public final int defaultTankBuckets;

    Tier(int number, String configKey, int maxRecipes, int cookTicks, double itemsPerCoal,
            int inputSlots, int fuelSlots, int outputSlots, int defaultTankBuckets) {
        this.number = number;
        this.configKey = configKey;
        this.defaults = new TierStats(maxRecipes, cookTicks, itemsPerCoal);
        this.inputSlots = inputSlots;
        this.fuelSlots = fuelSlots;
        this.outputSlots = outputSlots;
        this.defaultTankBuckets = defaultTankBuckets;
    }

    public int number() {
        return number;
    }

    /**
     * An unknown number gives TIER_1 instead of failing.
     */
    public static Tier byNumber(int n) {
        for (Tier t : values()) {
            if (t.number == n) {
                return t;
            }
        }
        return TIER_1;
    }

    /** Config-resolved stats for this tier. */
    public TierStats stats() {
        return ModContent.SERVER_CONFIG.statsFor(this);
    }

    /**
     * Resolves the tier from the main-slot upgrade; four bonus tier upgrades (T2/T3/T4/T5,
     * in order, matched by item type) lift a Tier 5 furnace to Tier 20.
     */
    public static Tier resolve(ItemStack mainUpgrade, IItemHandler bonusSlots) {
        Tier main = forUpgrade(mainUpgrade);
        // Only a Tier 5 main upgrade can become Tier 20. The size check keeps the loop from
        // reading past a handler with fewer than four slots.
        if (main != TIER_5 || bonusSlots.getSlots() < BONUS_TIERS.size()) {
            return main;
        }
        for (int i = 0; i < BONUS_TIERS.size(); i++) {
            // Order matters: slot 0 must hold T2, and so on up to slot 3 holding T5. Any other
            // item, including an empty stack, leaves the furnace at Tier 5. Slots after the fourth
            // are ignored.
            if (forUpgrade(bonusSlots.getStackInSlot(i)) != BONUS_TIERS.get(i)) {
                return main;
            }
        }
        return TIER_20;
    }

    /** The tier an upgrade item corresponds to; Tier 1 for anything else. */
    public static Tier forUpgrade(ItemStack upgrade) {
        // Unfinished items, empty stacks and anything else fall through to TIER_1.
        if (upgrade.is(ModContent.TIER_2_UPGRADE.get())) {
            return TIER_2;
        }
        if (upgrade.is(ModContent.TIER_3_UPGRADE.get())) {
            return TIER_3;
        }
        if (upgrade.is(ModContent.TIER_4_UPGRADE.get())) {
            return TIER_4;
        }
        if (upgrade.is(ModContent.TIER_5_UPGRADE.get())) {
            return TIER_5;
        }
        return TIER_1;
    }
}
