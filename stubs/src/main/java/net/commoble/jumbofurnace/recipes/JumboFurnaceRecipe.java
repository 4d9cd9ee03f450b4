// Stand-in for Jumbo Furnace's JumboFurnaceRecipe: several sized ingredients to several results, only the members this mod calls.
package net.commoble.jumbofurnace.recipes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.commoble.jumbofurnace.JumboFurnace;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * JSON and NBT form: {"group": "", "ingredients": [{"item"|"tag": id, "count": n}, ...],
 * "results": [{"id": id, "count": n}, ...], "experience": 0.0, "cookingtime": 200}; group,
 * experience and cookingtime are optional and left out when at these defaults.
 */
public record JumboFurnaceRecipe(String group, List<SizedIngredient> ingredients, List<ItemStack> results, float experience, int cookingTime)
        implements Recipe<RecipeInput> {
    public static final int DEFAULT_COOKING_TIME = 200;

    public static final MapCodec<JumboFurnaceRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(JumboFurnaceRecipe::group),
            SizedIngredient.FLAT_CODEC.listOf().fieldOf("ingredients").forGetter(JumboFurnaceRecipe::ingredients),
            ItemStack.CODEC.listOf().fieldOf("results").forGetter(JumboFurnaceRecipe::results),
            Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(JumboFurnaceRecipe::experience),
            Codec.INT.optionalFieldOf("cookingtime", DEFAULT_COOKING_TIME).forGetter(JumboFurnaceRecipe::cookingTime)
    ).apply(instance, JumboFurnaceRecipe::new));

    /** Whether the input's stacks cover every ingredient at its count, each stack used by one ingredient at a time. */
    @Override
    public boolean matches(RecipeInput input, Level level) {
        List<ItemStack> left = new ArrayList<>();
        for (int i = 0; i < input.size(); i++)
            left.add(input.getItem(i).copy());
        for (SizedIngredient ingredient : this.ingredients) {
            int needed = ingredient.count();
            for (ItemStack stack : left) {
                if (needed > 0 && !stack.isEmpty() && ingredient.ingredient().test(stack)) {
                    int taken = Math.min(needed, stack.getCount());
                    stack.shrink(taken);
                    needed -= taken;
                }
            }
            if (needed > 0)
                return false;
        }
        return true;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return this.results.isEmpty() ? ItemStack.EMPTY : this.results.get(0).copy();
    }

    @Override
    public RecipeType<?> getType() {
        return JumboFurnace.get().jumboSmeltingRecipeType.get();
    }

    /** Equal when every field is, comparing result stacks by item, count and components. */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof JumboFurnaceRecipe recipe) || this.results.size() != recipe.results.size())
            return false;
        for (int i = 0; i < this.results.size(); i++) {
            if (!ItemStack.matches(this.results.get(i), recipe.results.get(i)))
                return false;
        }
        return this.group.equals(recipe.group) && this.ingredients.equals(recipe.ingredients)
                && Float.compare(this.experience, recipe.experience) == 0 && this.cookingTime == recipe.cookingTime;
    }

    @Override
    public int hashCode() {
        int hash = Objects.hash(this.group, this.ingredients, this.experience, this.cookingTime);
        for (ItemStack result : this.results)
            hash = 31 * hash + ItemStack.hashItemAndComponents(result) + result.getCount();
        return hash;
    }
}
