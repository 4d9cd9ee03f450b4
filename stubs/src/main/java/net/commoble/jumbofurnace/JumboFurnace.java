// Stand-in for the Jumbo Furnace mod's main class: only the members this mod calls.
package net.commoble.jumbofurnace;

import java.util.function.Supplier;

import net.commoble.jumbofurnace.jumbo_furnace.JumboFurnaceBlock;
import net.commoble.jumbofurnace.recipes.JumboFurnaceRecipe;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;

public final class JumboFurnace {
    public static final String MODID = "jumbofurnace";
    private static final JumboFurnace INSTANCE = new JumboFurnace();

    public final Supplier<RecipeType<JumboFurnaceRecipe>> jumboSmeltingRecipeType;
    /** Jumbo Furnace's own furnace block and item are not rebuilt; only game tests this stand-in can't run ask for them. */
    public final Supplier<JumboFurnaceBlock> jumboFurnaceBlock = JumboFurnace::notRebuilt;
    public final Supplier<Item> jumboFurnaceItem = JumboFurnace::notRebuilt;

    private JumboFurnace() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MODID, "jumbo_smelting");
        RecipeType<JumboFurnaceRecipe> type = Registry.register(BuiltInRegistries.RECIPE_TYPE, id, RecipeType.simple(id));
        this.jumboSmeltingRecipeType = () -> type;
    }

    public static JumboFurnace get() {
        return INSTANCE;
    }

    private static <T> T notRebuilt() {
        throw new UnsupportedOperationException("Jumbo Furnace's own furnace is not rebuilt in the stand-in");
    }
}
