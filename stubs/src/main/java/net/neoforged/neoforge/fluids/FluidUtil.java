// Stand-in for NeoForge's FluidUtil: only the members this mod calls.
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;

public class FluidUtil {
    /** Bucket volume in mB (FluidType.BUCKET_VOLUME). */
    private static final int BUCKET_VOLUME = 1000;

    /** The fluid a filled item holds; item fluid handlers are not rebuilt, so this knows the filled buckets. */
    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        if (container.is(Items.LAVA_BUCKET))
            return Optional.of(new FluidStack(Fluids.LAVA, BUCKET_VOLUME));
        if (container.is(Items.WATER_BUCKET))
            return Optional.of(new FluidStack(Fluids.WATER, BUCKET_VOLUME));
        return Optional.empty();
    }
}
