// Stand-in for NeoForge's SizedIngredient: only the members this mod calls, with NeoForge's flat codec ({"item"|"tag": id, "count": n}).
package net.neoforged.neoforge.common.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class SizedIngredient {
    /** "count" is optional when read and always written, as NeoForge's optionalFieldAlwaysWrite does. */
    public static final Codec<SizedIngredient> FLAT_CODEC = RecordCodecBuilder.<SizedIngredient>create(instance -> instance.group(
            Ingredient.MAP_CODEC_NONEMPTY.forGetter(SizedIngredient::ingredient),
            Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("count").xmap(count -> count.orElse(1), Optional::of).forGetter(SizedIngredient::count)
    ).apply(instance, SizedIngredient::new)).validate(
            sized -> sized.ingredient().isEmpty() ? DataResult.error(() -> "Ingredient must have an item or a tag") : DataResult.success(sized));

    private final Ingredient ingredient;
    private final int count;
    @Nullable
    private ItemStack[] cachedStacks;

    public SizedIngredient(Ingredient ingredient, int count) {
        if (count <= 0)
            throw new IllegalArgumentException("Size must be positive");
        this.ingredient = ingredient;
        this.count = count;
    }

    public Ingredient ingredient() {
        return this.ingredient;
    }

    public int count() {
        return this.count;
    }

    /** The matching stacks, each at this ingredient's count. */
    public ItemStack[] getItems() {
        if (this.cachedStacks == null)
            this.cachedStacks = Arrays.stream(this.ingredient.getItems()).map(s -> s.copyWithCount(this.count)).toArray(ItemStack[]::new);
        return this.cachedStacks;
    }

    public boolean test(ItemStack stack) {
        return this.ingredient.test(stack) && stack.getCount() >= this.count;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof SizedIngredient sized && this.count == sized.count && this.ingredient.equals(sized.ingredient);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.ingredient, this.count);
    }

    @Override
    public String toString() {
        return this.count + "x " + this.ingredient;
    }
}
