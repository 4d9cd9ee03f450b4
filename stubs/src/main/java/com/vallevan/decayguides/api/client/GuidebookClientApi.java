// Stand-in for the guide library's GuidebookClientApi: holds the recipe drawers registered per recipe type.
package com.vallevan.decayguides.api.client;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.item.crafting.RecipeType;

public final class GuidebookClientApi {
    private static final Map<RecipeType<?>, RecipeDrawer<?>> DRAWERS = new LinkedHashMap<>();

    private GuidebookClientApi() {
    }

    public static void registerRecipeDrawer(RecipeType<?> type, RecipeDrawer<?> drawer) {
        DRAWERS.put(type, drawer);
    }

    @Nullable
    public static RecipeDrawer<?> recipeDrawer(RecipeType<?> type) {
        return DRAWERS.get(type);
    }
}
