package com.vallevan.colossalfurnace.guide;

import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.block.ColossalFurnaceBlock;
import com.vallevan.colossalfurnace.block.ColossalStructure;
import com.vallevan.colossalfurnace.block.LavaFuel;
import com.vallevan.colossalfurnace.tier.Growth;
import com.vallevan.colossalfurnace.tier.Tier;
import com.vallevan.colossalfurnace.tier.TierStats;
import com.vallevan.decayguides.api.GuidebookApi;
import com.vallevan.decayguides.structure.Structure;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Content for the {@value #BOOK} guidebook: the furnace and hopper structures, the item-held step
 * conditions, and the live config numbers shown in the text. Values are read when they are rendered.
 */
public final class GuideBook {

    public static final String BOOK = "guide";
    public static final String FURNACE = "furnace";
    public static final String HOPPERS = "hoppers";

    /** The step on which the furnace structure's final block appears. */
    public static final int LAST_BLOCK_STEP = 7;

    /**
     * Locale.ROOT fixes the separators whatever the client locale is. The pattern groups thousands
     * and keeps at most two decimals, so 12345.678 shows as "12,345.68" and 3.0 as "3".
     */
    private static final DecimalFormat NUMBER =
            new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

    private GuideBook() {
    }

    public static void init() {
        // The size argument is ignored. Each lookup builds a new structure from the current block
        // registrations.
        GuidebookApi.registerStructure(ModContent.id(FURNACE), size -> furnace());
        GuidebookApi.registerStructure(ModContent.id(HOPPERS), size -> hoppers());

        for (Tier tier : Tier.values()) {
            String key = tier.configKey;
            value(key + "_items", () -> tier.stats().maxRecipes());
            // At 20 ticks per second, a cook time of 300 ticks shows as 15.
            value(key + "_seconds", () -> tier.stats().cookTicks() / 20.0);
            value(key + "_per_coal", () -> tier.stats().itemsPerCoal());
            value(key + "_per_lava_bucket", () -> lavaItemsPerBucket(tier));
            value(key + "_lava_mb", () -> lavaMbPerItem(tier));
            value(key + "_tank_buckets", () -> ModContent.SERVER_CONFIG.tankBuckets(tier));
        }
        for (Growth growth : Growth.values()) {
            value("growth_" + growth.configKey, growth::target);
        }
        value("overheat", () -> ModContent.SERVER_CONFIG.overheatMultiplier());

        // Step conditions: the player holds at least one of each of these items.
        for (String item : new String[]{
                "fragment_mold", "jumbo_furnace_fragment", "colossal_furnace_block",
                "tier_2_upgrade", "tier_3_upgrade",
                "unfinished_tier_4_upgrade", "tier_4_upgrade",
                "unfinished_tier_5_upgrade", "tier_5_upgrade"}) {
            has("has_" + item, item, 1);
        }
        // Enough blocks for a full 6x6x6 furnace.
        has("has_all_blocks", "colossal_furnace_block", ColossalStructure.BLOCK_COUNT);
    }

    private static void has(String name, String item, int count) {
        // The item is looked up when the condition is checked, not at registration.
        ResourceLocation id = ModContent.id(item);
        // The attributes are ignored. The count is summed over the whole inventory, so several
        // partial stacks together can meet the threshold.
        GuidebookApi.registerStepCondition(ModContent.id(name),
                attributes -> player -> player.getInventory().countItem(BuiltInRegistries.ITEM.get(id)) >= count);
    }

    /**
     * Items cooked per lava bucket at this tier: the bucket's burn time divided by
     * 200 x the tier's heat per progress. The top tier uses the configured value instead.
     */
    static double lavaItemsPerBucket(Tier tier) {
        // The top tier skips the burn-time formula and shows the configured value as it stands.
        if (tier == Tier.TIER_20) return ModContent.SERVER_CONFIG.lavaItemsPerBucket();
        // For example, a burn time of 20000 with a heat per progress of 2 gives 20000 / 400 = 50
        // items per bucket.
        return LavaFuel.bucketBurnTime() / (TierStats.VANILLA_COOK_TICKS * tier.stats().heatPerProgress());
    }

    /** Lava millibuckets consumed to cook one item at this tier: {@code 1000 / items-per-bucket}. */
    static double lavaMbPerItem(Tier tier) {
        double items = lavaItemsPerBucket(tier);
        // A non-positive item count shows 0 instead of a division result. 50 items per bucket
        // gives 1000 / 50 = 20 mB per item.
        return items > 0 ? LavaFuel.MB_PER_BUCKET / items : 0.0;
    }

    /**
     * The supplier runs on every render, so config changes show without registering the value
     * again.
     */
    private static void value(String name, Supplier<? extends Number> number) {
        GuidebookApi.registerValue(ModContent.id(name),
                () -> Component.literal(NUMBER.format(number.get().doubleValue())));
    }

    /** The 6x6x6 cube of loose furnace blocks, built up layer by layer. */
    static Structure furnace() {
        Map<BlockPos, Structure.Entry> blocks = new LinkedHashMap<>();
        int size = ColossalStructure.SIZE;
        // The block at (2, 5, 0) sits in the top layer. Its step, 7, comes after the six layer
        // steps 1 to 6.
        BlockPos last = new BlockPos(2, size - 1, 0);
        BlockState loose = ModContent.FURNACE_BLOCK_BLOCK.get().defaultBlockState();
        for (int y = 0; y < size; y++) {
            for (int z = 0; z < size; z++) {
                for (int x = 0; x < size; x++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Each layer appears on its own step; one top block is held back for the last step.
                    blocks.put(pos, new Structure.Entry(loose, pos.equals(last) ? LAST_BLOCK_STEP : y + 1));
                }
            }
        }
        return Structure.of(ModContent.id(FURNACE), new Vec3i(size, size, size), blocks);
    }

    /** The formed furnace with hopper and chest setups on top, on the side and underneath. */
    static Structure hoppers() {
        Map<BlockPos, Structure.Entry> blocks = new LinkedHashMap<>();
        int size = ColossalStructure.SIZE;
        // The formed furnace, shifted up and back by one to leave room below and in front.
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    // The block state takes the furnace-local position (0 to 5 on each axis), not
                    // the shifted world position.
                    blocks.put(new BlockPos(x, y + 1, z + 1), new Structure.Entry(formed(x, y, z), 1));
                }
            }
        }
        // Step 2: a chest on top feeding down through a hopper.
        blocks.put(new BlockPos(2, 7, 3), new Structure.Entry(hopper(Direction.DOWN), 2));
        blocks.put(new BlockPos(2, 8, 3), new Structure.Entry(Blocks.CHEST.defaultBlockState(), 2));
        // Step 3: a side hopper facing into the furnace, with a chest above it.
        blocks.put(new BlockPos(6, 3, 3), new Structure.Entry(hopper(Direction.WEST), 3));
        blocks.put(new BlockPos(6, 4, 3), new Structure.Entry(Blocks.CHEST.defaultBlockState(), 3));
        // Step 4: a hopper under the furnace emptying into a chest in front.
        blocks.put(new BlockPos(3, 0, 1), new Structure.Entry(hopper(Direction.NORTH), 4));
        blocks.put(new BlockPos(3, 0, 0), new Structure.Entry(Blocks.CHEST.defaultBlockState(), 4));
        // The bounds are 7 x 9 x 7. The extra x column holds the side hopper. The extra y rows
        // hold the bottom hopper, the top hopper and the top chest. The extra z row holds the
        // front chest.
        return Structure.of(ModContent.id(HOPPERS), new Vec3i(size + 1, size + 3, size + 1), blocks);
    }

    private static BlockState formed(int x, int y, int z) {
        // Shown lit and facing north.
        return ModContent.COLOSSAL_FURNACE_BLOCK.get()
                .defaultBlockState().setValue(ColossalFurnaceBlock.X, x)
                .setValue(ColossalFurnaceBlock.Y, y)
                .setValue(ColossalFurnaceBlock.Z, z)
                .setValue(ColossalFurnaceBlock.FACING, Direction.NORTH)
                .setValue(ColossalFurnaceBlock.LIT, true);
    }

    private static BlockState hopper(Direction facing) {
        return Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, facing);
    }
}
