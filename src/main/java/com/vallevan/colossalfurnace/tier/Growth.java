package com.vallevan.colossalfurnace.tier;

import com.vallevan.colossalfurnace.ModContent;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Upgrade items that grow in the Heart block from one item into the next once their growth
 * reaches the target. Targets live in {@link ServerConfig}.
 */
public enum Growth {
    /**
     * Suppliers delay calling get() until from() or into() is used, so initialising the enum does
     * not resolve any item.
     */
    TIER_3("tier2_to_tier3", 100_000, () -> ModContent.TIER_2_UPGRADE.get(), () -> ModContent.TIER_3_UPGRADE.get()),
    TIER_4("unfinished_tier4", 250_000, () -> ModContent.UNFINISHED_TIER_4.get(), () -> ModContent.TIER_4_UPGRADE.get()),
    TIER_5("unfinished_tier5", 500_000, () -> ModContent.UNFINISHED_TIER_5.get(), () -> ModContent.TIER_5_UPGRADE.get());

    public final String configKey;
    public final int defaultTarget;
    private final Supplier<? extends Item> from;
    private final Supplier<? extends Item> into;

    Growth(String configKey, int defaultTarget,
            Supplier<? extends Item> from, Supplier<? extends Item> into) {
        this.configKey = configKey;
        this.defaultTarget = defaultTarget;
        this.from = from;
        this.into = into;
    }

    public Item from() {
        return from.get();
    }

    public Item into() {
        return into.get();
    }

    /** Current target, read from the config. */
    public int target() {
        // Read on every call, so a config change applies to the next check. The enum default is
        // used until the config loads.
        return ModContent.SERVER_CONFIG.growthTarget(this);
    }

    /** The growth an item participates in, if it's one of the growing upgrade items. */
    public static Optional<Growth> forItem(ItemStack stack) {
        for (Growth growth : values()) {
            // An empty stack never matches. Otherwise the first growth in declaration order whose
            // source item matches wins.
            if (!stack.isEmpty() && stack.is(growth.from())) {
                return Optional.of(growth);
            }
        }
        return Optional.empty();
    }

    /** The growth progress carried on a stack (0 if none). */
    public static int progress(ItemStack stack) {
        // A stack without the growth component reports 0.
        return stack.getOrDefault(ModContent.GROWTH.get(), 0);
    }
}
