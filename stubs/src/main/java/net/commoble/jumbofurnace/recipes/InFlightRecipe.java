// Stand-in for Jumbo Furnace's InFlightRecipe: a started recipe with the inputs it took and its progress.
package net.commoble.jumbofurnace.recipes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class InFlightRecipe {
    public static final Codec<InFlightRecipe> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            JumboFurnaceRecipe.CODEC.codec().fieldOf("recipe").forGetter(InFlightRecipe::recipe),
            ItemStack.CODEC.listOf().fieldOf("inputs").forGetter(InFlightRecipe::inputs),
            Codec.INT.fieldOf("progress").forGetter(InFlightRecipe::progress)
    ).apply(instance, InFlightRecipe::new));

    private final JumboFurnaceRecipe recipe;
    private final List<ItemStack> inputs;
    private int progress;

    public InFlightRecipe(JumboFurnaceRecipe recipe, List<ItemStack> inputs) {
        this(recipe, inputs, 0);
    }

    public InFlightRecipe(JumboFurnaceRecipe recipe, List<ItemStack> inputs, int progress) {
        this.recipe = recipe;
        this.inputs = inputs;
        this.progress = progress;
    }

    public JumboFurnaceRecipe recipe() {
        return this.recipe;
    }

    public List<ItemStack> inputs() {
        return this.inputs;
    }

    public int progress() {
        return this.progress;
    }

    /** Advances one tick of cooking; true once the recipe's cooking time is reached. */
    public boolean incrementProgress() {
        this.progress++;
        return this.progress >= this.recipe.cookingTime();
    }
}
