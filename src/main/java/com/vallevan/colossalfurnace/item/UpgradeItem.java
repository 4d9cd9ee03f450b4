/*
 * Defines an upgrade item whose tooltip shows a grey translated description, then a gold line of
 * its tier's stats when it has a tier, then what the stack grows into and its progress when Growth
 * returns data for it. The static formatters number, seconds and decimal turn the stats into text
 * with fixed thousands commas.
 */
package com.vallevan.colossalfurnace.item;

import com.vallevan.colossalfurnace.tier.Growth;
import com.vallevan.colossalfurnace.tier.Tier;
import com.vallevan.colossalfurnace.tier.TierStats;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class UpgradeItem extends Item {

    /**
     * Null means the item has no tier, and its tooltip gets no stats line.
     */
    @Nullable
    private final Tier tier;
    private final String tooltipKey;

    public UpgradeItem(Properties properties, @Nullable Tier tier, String tooltipKey) {
        super(properties);
        this.tier = tier;
        this.tooltipKey = tooltipKey;
    }

    @Nullable
    public Tier tier() {
        return this.tier;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        String prefix = "tooltip.colossalfurnace.";
        tooltip.add(Component.translatable(this.tooltipKey).withStyle(ChatFormatting.GRAY));
        if (this.tier != null) {
            TierStats stats = this.tier.stats();
            tooltip.add(Component.translatable(
                    prefix + "upgrade_stats",
                    this.tier.number(),
                    number(stats.maxRecipes()),
                    seconds(stats.cookTicks()),
                    decimal(stats.itemsPerCoal()))
                .withStyle(ChatFormatting.GOLD));
        }
        // These two lines appear only when Growth.forItem returns a value for this stack.
        Growth.forItem(stack).ifPresent(growth -> {
            tooltip.add(Component.translatable(prefix + "grows_into", growth.into().getDescription()).withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable(prefix + "growing", number(Growth.progress(stack)), number(growth.target())).withStyle(ChatFormatting.YELLOW));
        });
    }

    public static String number(long value) {
        // Locale.ROOT keeps the separators the same in every player locale: 1234567 shows
        // "1,234,567".
        return String.format(Locale.ROOT, "%,d", value);
    }

    public static String seconds(int ticks) {
        // Twenty ticks make one second: 200 ticks show "10" and 50 ticks show "2.5".
        return decimal(ticks / 20.0);
    }

    /**
     * Whole values print like number(); others get two decimals with trailing zeros stripped, so
     * 2.50 shows "2.5", and a dot left bare goes with them, so 12.999 shows "13".
     */
    public static String decimal(double value) {
        // The (long) cast runs only on whole values. The regex is anchored at the end, so grouping
        // commas stay: 1234.5 becomes "1,234.50" and then "1,234.5".
        return value == Math.rint(value)
            ? number((long) value)
            : String.format(Locale.ROOT, "%,.2f", value).replaceAll("\\.?0+$", "");
    }
}
