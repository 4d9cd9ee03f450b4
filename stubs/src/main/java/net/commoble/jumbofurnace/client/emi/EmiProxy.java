// Stand-in for Jumbo Furnace's EMI plugin: only its jumbo smelting category.
package net.commoble.jumbofurnace.client.emi;

import dev.emi.emi.api.recipe.EmiRecipeCategory;
import net.minecraft.resources.ResourceLocation;

public class EmiProxy {
    // The icon is not drawn here, so it is an empty renderable.
    public static final EmiRecipeCategory JUMBO_SMELTING_CATEGORY = new EmiRecipeCategory(
        ResourceLocation.fromNamespaceAndPath("jumbofurnace", "jumbo_smelting"), (graphics, x, y, delta) -> {
        });
}
