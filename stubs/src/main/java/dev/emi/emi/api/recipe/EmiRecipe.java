// Stand-in for EMI's EmiRecipe: the recipe id and its inputs.
package dev.emi.emi.api.recipe;

import java.util.List;

import javax.annotation.Nullable;

import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.resources.ResourceLocation;

public interface EmiRecipe {
    @Nullable
    ResourceLocation getId();

    List<EmiIngredient> getInputs();
}
