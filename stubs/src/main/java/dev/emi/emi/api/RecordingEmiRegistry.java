// Stand-in only (not part of EMI): does the viewer's side of EmiRegistry by recording what a plugin registers, so a caller can read it back.
package dev.emi.emi.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;

public class RecordingEmiRegistry implements EmiRegistry {
    public final Map<EmiRecipeCategory, List<EmiIngredient>> workstations = new LinkedHashMap<>();
    public final List<EmiRecipe> recipes = new ArrayList<>();

    @Override
    public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
        this.workstations.computeIfAbsent(category, c -> new ArrayList<>()).add(workstation);
    }

    @Override
    public void addRecipe(EmiRecipe recipe) {
        this.recipes.add(recipe);
    }
}
