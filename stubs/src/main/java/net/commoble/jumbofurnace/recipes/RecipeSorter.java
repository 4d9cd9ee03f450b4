// Stand-in for Jumbo Furnace's RecipeSorter: jumbo smelting recipes plus the game's furnace recipes, in the order the furnace tries them.
package net.commoble.jumbofurnace.recipes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import net.commoble.jumbofurnace.JumboFurnace;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public class RecipeSorter {
    public static final RecipeSorter INSTANCE = new RecipeSorter();

    /**
     * Recipes with more kinds of ingredient come first, then those taking more items, then jumbo
     * smelting recipes before furnace recipes, then by id; so a recipe that needs a mold is tried
     * before one using only part of its inputs.
     */
    private static final Comparator<Entry> ORDER = Comparator
            .comparingInt((Entry e) -> -e.recipe().ingredients().size())
            .thenComparingLong(e -> -e.recipe().ingredients().stream().mapToLong(SizedIngredient::count).sum())
            .thenComparing(Entry::furnace)
            .thenComparing(Entry::id);

    private record Entry(ResourceLocation id, boolean furnace, JumboFurnaceRecipe recipe) {}

    private List<RecipeHolder<JumboFurnaceRecipe>> jumboSource;
    private List<RecipeHolder<SmeltingRecipe>> smeltingSource;
    private List<JumboFurnaceRecipe> sorted = List.of();
    private Map<JumboFurnaceRecipe, Integer> order = new IdentityHashMap<>();

    /** The recipes whose every ingredient is matched by at least one of the input items, in furnace order. */
    public synchronized SortedSet<JumboFurnaceRecipe> getSortedFurnaceRecipesValidForInputs(Set<Item> inputs, RecipeManager manager) {
        this.refresh(manager);
        List<ItemStack> stacks = new ArrayList<>(inputs.size());
        for (Item item : inputs)
            stacks.add(new ItemStack(item));
        Map<JumboFurnaceRecipe, Integer> positions = this.order;
        SortedSet<JumboFurnaceRecipe> valid = new TreeSet<>(Comparator.comparingInt(positions::get));
        for (JumboFurnaceRecipe recipe : this.sorted) {
            if (recipe.ingredients().stream().allMatch(ingredient -> anyMatch(ingredient.ingredient(), stacks)))
                valid.add(recipe);
        }
        return valid;
    }

    /** Stand-in part: every recipe the furnace knows, in furnace order. */
    public synchronized List<JumboFurnaceRecipe> getSortedFurnaceRecipes(RecipeManager manager) {
        this.refresh(manager);
        return this.sorted;
    }

    private static boolean anyMatch(Ingredient ingredient, List<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            if (ingredient.test(stack))
                return true;
        }
        return false;
    }

    /** Rebuilds the sorted list when the manager's recipe lists have been reloaded. */
    private void refresh(RecipeManager manager) {
        List<RecipeHolder<JumboFurnaceRecipe>> jumbo = manager.getAllRecipesFor(JumboFurnace.get().jumboSmeltingRecipeType.get());
        List<RecipeHolder<SmeltingRecipe>> smelting = manager.getAllRecipesFor(RecipeType.SMELTING);
        if (jumbo == this.jumboSource && smelting == this.smeltingSource)
            return;
        List<Entry> entries = new ArrayList<>();
        for (RecipeHolder<JumboFurnaceRecipe> holder : jumbo)
            entries.add(new Entry(holder.id(), false, holder.value()));
        for (RecipeHolder<SmeltingRecipe> holder : smelting) {
            SmeltingRecipe smelt = holder.value();
            Ingredient ingredient = smelt.getIngredients().get(0);
            if (ingredient.isEmpty())
                continue;
            entries.add(new Entry(holder.id(), true, new JumboFurnaceRecipe(smelt.getGroup(), List.of(new SizedIngredient(ingredient, 1)),
                    List.of(smelt.getResultItem(null).copy()), smelt.getExperience(), smelt.getCookingTime())));
        }
        entries.sort(ORDER);
        List<JumboFurnaceRecipe> newSorted = new ArrayList<>(entries.size());
        Map<JumboFurnaceRecipe, Integer> newOrder = new IdentityHashMap<>();
        for (Entry entry : entries) {
            newOrder.put(entry.recipe(), newSorted.size());
            newSorted.add(entry.recipe());
        }
        this.sorted = List.copyOf(newSorted);
        this.order = newOrder;
        this.jumboSource = jumbo;
        this.smeltingSource = smelting;
    }
}
