// Stand-in for Minecraft's RecipeManager: only the members this mod calls, plus the loader the stand-in's start code calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.commoble.jumbofurnace.JumboFurnace;
import net.commoble.jumbofurnace.recipes.JumboFurnaceRecipe;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String SMELTING = "minecraft:smelting";
    private static final String JUMBO_SMELTING = JumboFurnace.MODID + ":jumbo_smelting";

    @Nullable
    private final HolderLookup.Provider registries;
    private Map<RecipeType<?>, List<RecipeHolder<?>>> byType = Map.of();

    public RecipeManager(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    /** Stand-in part: a manager that decodes without registry access. */
    public RecipeManager() {
        this.registries = null;
    }

    /**
     * Stand-in part: the game's reload of data/<namespace>/recipe/*.json. Only furnace recipes
     * (minecraft:smelting) and jumbo smelting recipes are kept; other types are skipped, and a
     * recipe that fails to parse is logged and skipped, as the game does.
     */
    public void load(Map<ResourceLocation, JsonElement> recipeJsons) {
        DynamicOps<JsonElement> ops = this.registries == null ? JsonOps.INSTANCE : this.registries.createSerializationContext(JsonOps.INSTANCE);
        Map<RecipeType<?>, List<RecipeHolder<?>>> loaded = new HashMap<>();
        recipeJsons.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
            ResourceLocation id = entry.getKey();
            try {
                JsonObject json = entry.getValue().getAsJsonObject();
                // A recipe without a type, or with any type but these two, is dropped without a
                // log line, where the game logs an unknown type as a parsing error; a
                // neoforge:conditions entry is never read.
                String type = json.has("type") ? json.get("type").getAsString() : "";
                Recipe<?> recipe;
                if (type.equals(SMELTING))
                    recipe = parseSmelting(json, ops);
                else if (type.equals(JUMBO_SMELTING))
                    recipe = JumboFurnaceRecipe.CODEC.codec().parse(ops, json).getOrThrow(IllegalArgumentException::new);
                else
                    return;
                loaded.computeIfAbsent(recipe.getType(), t -> new ArrayList<>()).add(new RecipeHolder<>(id, recipe));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        });
        Map<RecipeType<?>, List<RecipeHolder<?>>> frozen = new HashMap<>();
        loaded.forEach((type, list) -> frozen.put(type, List.copyOf(list)));
        this.byType = frozen;
        LOGGER.info("Loaded {} recipes", frozen.values().stream().mapToInt(List::size).sum());
    }

    private static SmeltingRecipe parseSmelting(JsonObject json, DynamicOps<JsonElement> ops) {
        String group = json.has("group") ? json.get("group").getAsString() : "";
        CookingBookCategory category = json.has("category")
                ? CookingBookCategory.valueOf(json.get("category").getAsString().toUpperCase(Locale.ROOT)) : CookingBookCategory.MISC;
        JsonElement ingredientJson = json.get("ingredient");
        Ingredient ingredient;
        if (ingredientJson != null && ingredientJson.isJsonArray()) {
            List<Ingredient> parts = new ArrayList<>();
            for (JsonElement part : (JsonArray) ingredientJson)
                parts.add(Ingredient.CODEC_NONEMPTY.parse(ops, part).getOrThrow(IllegalArgumentException::new));
            // An empty array gives EMPTY here and the recipe still loads, since only the parts are
            // checked; the game's non-empty ingredient codec rejects an empty array.
            ingredient = Ingredient.merge(parts);
        } else {
            ingredient = Ingredient.CODEC_NONEMPTY.parse(ops, ingredientJson).getOrThrow(IllegalArgumentException::new);
        }
        ItemStack result = ItemStack.CODEC.parse(ops, json.get("result")).getOrThrow(IllegalArgumentException::new);
        float experience = json.has("experience") ? json.get("experience").getAsFloat() : 0.0F;
        int cookingTime = json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200;
        return new SmeltingRecipe(group, category, ingredient, result, experience, cookingTime);
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Collection<RecipeHolder<T>> byType(RecipeType<T> type) {
        return (Collection<RecipeHolder<T>>) (Collection<?>) this.byType.getOrDefault(type, List.of());
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return (List<RecipeHolder<T>>) (List<?>) this.byType.getOrDefault(type, List.of());
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        if (input.isEmpty())
            return Optional.empty();
        for (RecipeHolder<T> holder : this.getAllRecipesFor(type)) {
            if (holder.value().matches(input, level))
                return Optional.of(holder);
        }
        return Optional.empty();
    }
}
