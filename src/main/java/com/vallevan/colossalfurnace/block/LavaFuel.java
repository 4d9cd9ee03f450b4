package com.vallevan.colossalfurnace.block;

import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.tier.Tier;
import com.vallevan.colossalfurnace.tier.TierStats;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.commoble.jumbofurnace.JumboFurnaceUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Static helpers that convert lava into Jumbo Furnace burn time and drain lava from fluid handlers
 * around the structure.
 */
public final class LavaFuel {

    public static final int MB_PER_BUCKET = 1000;

    /** Default number of items one lava bucket smelts at Tier 20. */
    public static final int DEFAULT_TIER20_ITEMS_PER_BUCKET = 1500;

    /** Tolerance for floating-point error when converting heat to millibuckets. */
    private static final double SLACK = 1e-6;

    private LavaFuel() {}

    public static boolean isLava(FluidStack stack) {
        return !stack.isEmpty() && stack.is(Tags.Fluids.LAVA);
    }

    /** Whether the item is a lava bucket or otherwise contains lava. */
    public static boolean isLavaItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.is(Items.LAVA_BUCKET)) return true;
        return FluidUtil.getFluidContained(stack)
                .map(LavaFuel::isLava).orElse(false);
    }

    /** A lava bucket's Jumbo Furnace burn time, never negative. */
    public static int bucketBurnTime() {
        return Math.max(0, JumboFurnaceUtils.getJumboSmeltingBurnTime(new ItemStack(Items.LAVA_BUCKET)));
    }

    /** Burn time supplied by one millibucket of lava at the given tier. */
    public static double burnPerMb(Tier tier, TierStats stats) {
        int bucket = bucketBurnTime();
        // With no bucket burn time, lava supplies nothing, and mbFor then asks for zero
        // millibuckets.
        if (bucket <= 0) return 0;
        if (tier != Tier.TIER_20) {
            return (double) bucket / MB_PER_BUCKET;
        }
        // At Tier 20 the rate comes from config rather than the bucket. Example: 1500 items * 200
        // * heatPerProgress 1.0 / 1000 = 300 burn per millibucket.
        double perBucket = ModContent.SERVER_CONFIG.lavaItemsPerBucket();
        return perBucket * TierStats.VANILLA_COOK_TICKS
                * stats.heatPerProgress() / MB_PER_BUCKET;
    }

    /** At Tier 20, rescales an item burn time to the configured lava rate; other tiers keep it unchanged. */
    public static int boostedBurnTime(int burnTime, Tier tier, TierStats stats) {
        int bucket = bucketBurnTime();
        if (tier != Tier.TIER_20 || bucket <= 0 || burnTime <= 0) return burnTime;
        // Multiplies by the configured per-bucket burn over the real bucket burn. Example: 300 per
        // mb * 1000 / 20000 bucket = factor 15.
        long scaled = Math.round(burnTime * burnPerMb(tier, stats)
                * MB_PER_BUCKET / bucket);
        // Clamped so a positive burn time never rounds to zero and a large one cannot overflow the
        // int cast.
        return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, scaled));
    }

    /** Whole millibuckets needed to cover the given heat, allowing for floating-point error. */
    public static int mbFor(double neededHeat, double burnPerMb) {
        if (neededHeat <= 0 || burnPerMb <= 0) return 0;
        // SLACK stops a quotient such as 2.0000001 rounding up to 3. Example: 600 needed at 300
        // per mb gives 2.
        long covered = (long) Math.ceil(neededHeat / burnPerMb - SLACK);
        // If rounding down left the heat short by more than SLACK, one more millibucket is needed.
        if (covered * burnPerMb + SLACK < neededHeat) covered++;
        // Any positive need costs at least one millibucket.
        return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, covered));
    }

    /**
     * The position just outside the given face of the 6x6x6 structure whose
     * minimum corner is {@code min}. {@code a}/{@code b} index the face's
     * other two axes; the face lies at min+6 or min-1 depending on direction.
     */
    static BlockPos neighbour(BlockPos min, Direction out, int a, int b) {
        // The structure spans min to min+5, so +6 and -1 are the first positions outside it.
        int edge = out.getAxisDirection() == Direction.AxisDirection.POSITIVE ? ColossalStructure.SIZE : -1;
        return switch (out.getAxis()) {
            case X -> min.offset(edge, a, b);
            case Y -> min.offset(a, edge, b);
            case Z -> min.offset(a, b, edge);
        };
    }

    /**
     * Cached scan of fluid handlers adjacent to the structure's outer faces,
     * rescanned at most every {@link #RESCAN_TICKS} ticks.
     */
    public static final class Sources {

        public static final int RESCAN_TICKS = 100;

        @Nullable private List<BlockCapabilityCache<IFluidHandler, Direction>> found = null;
        private long scannedAt = 0;
        private int scans = 0;

        public void invalidate() {
            found = null;
        }

        /** Full scans performed since construction. */
        public int scans() {
            return scans;
        }

        /** Drains up to {@code mb} lava from adjacent sources and returns the amount drained. */
        public int drain(@Nullable Level level, BlockPos corePos, int mb, IFluidHandler.FluidAction action) {
            // Without a server level nothing is drained, including on the client.
            if (mb <= 0 || !(level instanceof ServerLevel serverLevel)) return 0;
            int left = mb;
            for (var source : sources(serverLevel, corePos)) {
                IFluidHandler handler = source.getCapability();
                if (handler == null) continue;
                // The tank loop stops as soon as the request is met.
                for (int tank = 0; tank < handler.getTanks() && left > 0; tank++) {
                    FluidStack inTank = handler.getFluidInTank(tank);
                    if (!isLava(inTank)) continue;
                    // Asks for the tank's own lava at the remaining amount. The min guards against
                    // a handler returning more than requested.
                    FluidStack got = handler.drain(inTank.copyWithAmount(left), action);
                    if (isLava(got)) left -= Math.min(left, got.getAmount());
                }
                if (left <= 0) break;
            }
            return mb - left;
        }

        private List<BlockCapabilityCache<IFluidHandler, Direction>> sources(
                ServerLevel level, BlockPos corePos) {
            long now = level.getGameTime();
            // The list is rescanned when invalidated or stale, so new neighbours appear within
            // RESCAN_TICKS.
            if (found == null || now - scannedAt >= RESCAN_TICKS) {
                found = scan(level, corePos);
                scannedAt = now;
                scans++;
            }
            return found;
        }

        private static List<BlockCapabilityCache<IFluidHandler, Direction>> scan(
                ServerLevel level, BlockPos corePos) {
            BlockPos min = ColossalStructure.minCornerFromCore(corePos);
            var found = new ArrayList<BlockCapabilityCache<IFluidHandler, Direction>>();
            for (Direction out : Direction.values()) {
                // Handlers are queried from the face that points back at the structure.
                Direction side = out.getOpposite();
                for (int a = 0; a < ColossalStructure.SIZE; a++) {
                    for (int b = 0; b < ColossalStructure.SIZE; b++) {
                        BlockPos pos = neighbour(min, out, a, b);
                        // Unloaded positions are skipped and only picked up by a later rescan.
                        if (!level.isLoaded(pos)) continue;
                        BlockState state = level.getBlockState(pos);
                        if (state.isAir()) continue;
                        // The furnace's own blocks are never treated as fuel sources.
                        if (state.getBlock() instanceof ColossalFurnaceBlock) continue;
                        if (level.getCapability(Capabilities.FluidHandler.BLOCK, pos, side) == null) continue;
                        // The cache resolves the handler on each drain, which returns null once
                        // the block is gone.
                        found.add(BlockCapabilityCache.create(
                                Capabilities.FluidHandler.BLOCK, level, pos.immutable(), side));
                    }
                }
            }
            return found;
        }
    }
}
