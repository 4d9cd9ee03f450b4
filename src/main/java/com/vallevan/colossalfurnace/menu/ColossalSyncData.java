package com.vallevan.colossalfurnace.menu;

import com.vallevan.colossalfurnace.block.ColossalFurnaceCoreBlockEntity;
import com.vallevan.colossalfurnace.tier.Growth;

import net.commoble.jumbofurnace.recipes.InFlightRecipe;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;

/**
 * 11 synced ints read straight off the core: burn and progress scaled to {@link #SCALE}, recipe counts,
 * tier, overheat state, heart growth, and the XP tank amount and capacity split into 16-bit halves.
 */
public class ColossalSyncData implements ContainerData {

    public static final int BURN_FRACTION = 0;
    public static final int RECIPES = 1;
    public static final int MAX_RECIPES = 2;
    public static final int PROGRESS = 3;
    public static final int TIER = 4;
    public static final int OVERHEATED = 5;
    public static final int HEART = 6;
    public static final int TANK_LO = 7;
    public static final int TANK_HI = 8;
    public static final int TANK_CAPACITY_LO = 9;
    public static final int TANK_CAPACITY_HI = 10;
    public static final int COUNT = 11;

    public static final int SCALE = 1000;

    private final ColossalFurnaceCoreBlockEntity core;

    public ColossalSyncData(ColossalFurnaceCoreBlockEntity core) {
        this.core = core;
    }

    @Override
    public int get(int index) {
        return switch (index) {
            case BURN_FRACTION -> {
                // Burning lava shows as a full bar; otherwise the fraction of the last fuel item left.
                if (core.lavaTicks() > 0) yield SCALE;
                int total = Math.max(1, core.lastItemBurnedValue);
                // The long multiply keeps large burn times from overflowing. The cap covers a
                // remaining time above the last item's value, and the floor of 1 prevents division
                // by zero.
                yield (int) Math.min(SCALE, (long) core.burnTimeRemaining * SCALE / total);
            }
            // The cap keeps the count within what one synced slot can carry.
            case RECIPES -> Math.min(Short.MAX_VALUE, core.inFlightRecipes.size());
            case MAX_RECIPES -> Math.min(Short.MAX_VALUE, core.getMaxSimultaneousRecipes());
            case PROGRESS -> {
                // The furthest along of the in-flight recipes, scaled to SCALE.
                int best = 0;
                for (InFlightRecipe recipe : core.inFlightRecipes) {
                    int cook = Math.max(1, recipe.recipe().cookingTime());
                    // A cook time of at least 1 prevents division by zero, and a recipe past its
                    // cook time still reads as SCALE.
                    best = Math.max(best, Math.min(SCALE, recipe.progress() * SCALE / cook));
                }
                yield best;
            }
            case TIER -> core.currentTier().number();
            case OVERHEATED -> core.isOverheated() ? 1 : 0;
            // A heart item without growth sends -1, which stays distinct from 0 progress.
            case HEART -> heartFraction(core.heart.getStackInSlot(0));
            case TANK_LO -> low(core.xpTank.amount());
            case TANK_HI -> high(core.xpTank.amount());
            case TANK_CAPACITY_LO -> low(core.xpTank.capacity());
            case TANK_CAPACITY_HI -> high(core.xpTank.capacity());
            default -> 0;
        };
    }

    @Override
    public void set(int index, int value) {
        // read-only mirror of the core
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    /** Ints are sent as two 16-bit halves, since each synced slot only carries 16 bits. */
    public static int low(int value) {
        return value & 0xFFFF;
    }

    public static int high(int value) {
        // The unsigned shift stops the sign bit from spreading into the high half.
        return value >>> 16 & 0xFFFF;
    }

    public static int join(int low, int high) {
        // Both halves are masked, so a sign-extended half still recombines correctly. For example,
        // 70000 splits into low 4464 and high 1, and join(4464, 1) returns 70000.
        return (high & 0xFFFF) << 16 | (low & 0xFFFF);
    }

    // Growth of the heart item toward its target scaled to SCALE, or -1 when the item has no growth.
    private static int heartFraction(ItemStack stack) {
        return Growth.forItem(stack).map(growth ->
                (int) Math.min(SCALE,
                        (long) Growth.progress(stack) * SCALE / Math.max(1, growth.target()))).orElse(-1);
    }
}
