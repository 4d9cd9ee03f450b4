package com.vallevan.colossalfurnace.tier;

import com.vallevan.colossalfurnace.block.LavaFuel;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-side tuning values. Values are read from here rather than from Tier and Growth
 * (those hold only baseline fallbacks to use before this config has loaded).
 */
public class ServerConfig {
    private record Entry(ModConfigSpec.IntValue maxRecipes, ModConfigSpec.IntValue cookTicks,
                         ModConfigSpec.DoubleValue itemsPerCoal) {
    }

    private final Map<Tier, Entry> entries = new EnumMap<>(Tier.class);
    private final Map<Growth, ModConfigSpec.IntValue> growthTargets = new EnumMap<>(Growth.class);
    /**
     * Growth multiplier while the furnace is overheated.
     */
    private final ModConfigSpec.DoubleValue overheatMultiplier;
    /**
     * Liquid Experience tank size per tier, in buckets (1 bucket = 50 XP). Only used when XP Works
     * is installed; without it, XP from smelting is stored with the output, as before.
     */
    private final Map<Tier, ModConfigSpec.IntValue> tankBuckets = new EnumMap<>(Tier.class);
    /**
     * Standard recipes per bucket (1,000 mB) of lava, under Tier 20's lava boost.
     * Applies to lava from a tank, a pipe or a Lava Bucket in a fuel slot.
     */
    private ModConfigSpec.IntValue tier20LavaItemsPerBucket;

    /**
     * 2,000,000 buckets is 2,000,000,000 mB (100,000,000 XP at 50 per bucket), which still fits in
     * an int.
     */
    public static final int MAX_TANK_BUCKETS = 2_000_000;

    public static final double DEFAULT_OVERHEAT_MULTIPLIER = 2.0;

    public ServerConfig() {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.comment("Colossal Furnace stats per tier. Tier 1 is the base furnace with an empty upgrade slot.",
                "Tier 20 is a Tier 5 Upgrade in the upgrade slot plus a Tier 2, 3, 4 and 5 Upgrade in the four bonus slots (135/90/135 slots).")
                .push("tiers");
        for (Tier tier : Tier.values()) {
            TierStats stats = tier.defaults;
            // Each push here is matched by the pop below. A missing pop would nest the next tier's
            // keys inside this one.
            builder.push(tier.configKey);
            var itemsAtOnce = builder
                    .comment("How many recipes the furnace works on at once")
                    .defineInRange("items_at_once", stats.maxRecipes(), 1, 1_000_000);
            var cookTime = builder
                    .comment("Ticks to finish a standard furnace recipe (vanilla furnace: 200 = 10 s). 20 ticks = 1 second")
                    .defineInRange("cook_time_ticks", stats.cookTicks(), 1, 72_000);
            var itemsPerCoal = builder
                    .comment("Standard recipes finished per coal (vanilla furnace / Jumbo Furnace: 8)")
                    .defineInRange("items_per_coal", stats.itemsPerCoal(), 0.01d, 100_000d);
            // Only the Tier 20 pass assigns this field. For every other tier it stays null, which
            // is why lavaItemsPerBucket() checks for null.
            if (tier == Tier.TIER_20) {
                tier20LavaItemsPerBucket = builder
                        .comment("Tier 20's lava boost: standard recipes one bucket (1,000 mB) of lava finishes at Tier 20, from a tank,",
                                "a pipe or a Lava Bucket in a fuel slot. Without the boost it would be 800 (a Lava Bucket burns like 12.5 coal).",
                                "Everything else at Tier 20 burns as items_per_coal says, and Tiers 1-5 have no boost.",
                                "This number stands on its own: if you change items_per_coal or lava's burn time, set it too.")
                        .defineInRange("lava_items_per_bucket", LavaFuel.DEFAULT_TIER20_ITEMS_PER_BUCKET, 1, 100_000_000);
            }
            builder.pop();
            entries.put(tier, new Entry(itemsAtOnce, cookTime, itemsPerCoal));
        }
        builder.pop();

        builder.comment("The Heart: upgrade items grow there by +1 per recipe the furnace finishes.").push("growth");
        for (Growth growth : Growth.values()) {
            growthTargets.put(growth, builder
                    .comment("Growth needed to finish (" + growth.configKey + ")")
                    .defineInRange(growth.configKey, growth.defaultTarget, 1, 1_000_000_000));
        }
        overheatMultiplier = builder
                .comment("Growth multiplier while overheated (lit and every fuel slot stocked: 18, or 90 at Tier 20)")
                .defineInRange("overheat_multiplier", DEFAULT_OVERHEAT_MULTIPLIER, 1.0d, 100.0d);
        builder.pop();

        builder.comment("Liquid Experience tank, only with XP Works installed: smelting XP goes into it (20 mB per XP point)",
                "and pipes pull it out of any side. When it's full, XP is stored with the output as before.").push("xp_tank");
        for (Tier tier : Tier.values()) {
            tankBuckets.put(tier, builder
                    .comment("Tank size in buckets at " + tier.configKey + " (1 bucket = 50 XP points)")
                    .defineInRange(tier.configKey + "_buckets", tier.defaultTankBuckets, 0, MAX_TANK_BUCKETS));
        }
        builder.pop();

        // Build only after every push has been popped, so the sections close in the order they
        // opened.
        spec = builder.build();
    }

    public final ModConfigSpec spec;

    /**
     * Before the config has loaded (e.g. early in startup), values fall back to the tier's built-in baseline.
     */
    public TierStats statsFor(Tier tier) {
        Entry entry = entries.get(tier);
        // Config values can't be read until the spec has loaded, so each getter checks isLoaded()
        // first and uses the baseline until then.
        if (entry == null || !spec.isLoaded()) {
            return tier.defaults; // config not loaded yet: use built-in baseline
        }
        // A new TierStats is built on every call, so edits to a reloaded config show up on the
        // next read.
        return new TierStats(entry.maxRecipes().get(), entry.cookTicks().get(), entry.itemsPerCoal().get());
    }

    public int growthTarget(Growth growth) {
        ModConfigSpec.IntValue value = growthTargets.get(growth);
        return value == null || !spec.isLoaded() ? growth.defaultTarget : value.get();
    }

    /** The tank size before the config has loaded falls back to the tier's built-in baseline. */
    public int tankBuckets(Tier tier) {
        ModConfigSpec.IntValue value = tankBuckets.get(tier);
        return value == null || !spec.isLoaded() ? tier.defaultTankBuckets : value.get();
    }

    /** The default before the config has loaded is 1,500. */
    public int lavaItemsPerBucket() {
        return tier20LavaItemsPerBucket == null || !spec.isLoaded()
                ? LavaFuel.DEFAULT_TIER20_ITEMS_PER_BUCKET : tier20LavaItemsPerBucket.get();
    }

    /** Growth multiplier while overheated. 2 by default. */
    public double overheatMultiplier() {
        // No null check is needed here because the constructor always assigns overheatMultiplier.
        return spec.isLoaded() ? overheatMultiplier.get() : DEFAULT_OVERHEAT_MULTIPLIER;
    }
}
