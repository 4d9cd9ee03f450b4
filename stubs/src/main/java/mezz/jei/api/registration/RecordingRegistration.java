// Stand-in only (not part of JEI): does the viewer's side of the three registrations by recording what a plugin registers, so a caller can read it back.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class RecordingRegistration implements ISubtypeRegistration, IRecipeRegistration, IRecipeCatalystRegistration {
    public record IngredientInfo(Object ingredient, IIngredientType<?> type, List<Component> description) {
    }

    public record Catalyst(ItemStack ingredient, List<RecipeType<?>> recipeTypes) {
    }

    public final Map<Item, ISubtypeInterpreter<ItemStack>> subtypeInterpreters = new LinkedHashMap<>();
    public final List<IngredientInfo> ingredientInfo = new ArrayList<>();
    public final List<Catalyst> catalysts = new ArrayList<>();

    @Override
    public void registerSubtypeInterpreter(Item item, ISubtypeInterpreter<ItemStack> interpreter) {
        this.subtypeInterpreters.put(item, interpreter);
    }

    @Override
    public <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... descriptionComponents) {
        // Records even an empty description, which JEI's own registration rejects; List.of still
        // throws on a null component.
        this.ingredientInfo.add(new IngredientInfo(ingredient, ingredientType, List.of(descriptionComponents)));
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        this.catalysts.add(new Catalyst(ingredient, List.of(recipeTypes)));
    }
}
