// Stand-in for Minecraft's CraftingRecipe: declared for RecipeType.CRAFTING; crafting-grid matching is not rebuilt.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }
}
