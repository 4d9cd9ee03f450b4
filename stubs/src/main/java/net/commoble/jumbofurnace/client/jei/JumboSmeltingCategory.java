// Stand-in for Jumbo Furnace's JEI category: only its recipe type.
package net.commoble.jumbofurnace.client.jei;

import mezz.jei.api.recipe.RecipeType;
import net.commoble.jumbofurnace.recipes.JumboFurnaceRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public class JumboSmeltingCategory {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final RecipeType<RecipeHolder<JumboFurnaceRecipe>> TYPE =
        RecipeType.create("jumbofurnace", "jumbo_smelting", (Class) RecipeHolder.class);
}
