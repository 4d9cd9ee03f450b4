// Stand-in for Jumbo Furnace's JumboFurnaceUtils: only the members this mod calls.
package net.commoble.jumbofurnace;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.commoble.jumbofurnace.recipes.JumboFurnaceRecipe;
import net.commoble.jumbofurnace.recipes.RecipeSorter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

public class JumboFurnaceUtils {
    /** NeoForge's furnace_fuels data map, in the stand-in's resources. */
    private static final String FUELS = "/data/neoforge/data_maps/item/furnace_fuels.json";

    private static final class Fuels {
        static final Map<ResourceLocation, Integer> BURN_TIMES = read();

        private static Map<ResourceLocation, Integer> read() {
            try (InputStream in = JumboFurnaceUtils.class.getResourceAsStream(FUELS)) {
                if (in == null)
                    throw new IllegalStateException("Missing " + FUELS);
                JsonObject values = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("values");
                Map<ResourceLocation, Integer> times = new HashMap<>();
                values.entrySet().forEach(e -> times.put(ResourceLocation.parse(e.getKey()), e.getValue().getAsJsonObject().get("burn_time").getAsInt()));
                return times;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The item's furnace burn time in ticks, 0 if it is no fuel. */
    public static int getJumboSmeltingBurnTime(ItemStack stack) {
        if (stack.isEmpty())
            return 0;
        // Keyed by item id alone; item overrides of burn time that the game honors count for
        // nothing here.
        return Fuels.BURN_TIMES.getOrDefault(BuiltInRegistries.ITEM.getKey(stack.getItem()), 0);
    }

    /** A plain handler holding copies of the original's stacks, for simulating inserts and extracts. */
    public static IItemHandler copyItemHandler(IItemHandler original) {
        int slots = original.getSlots();
        ItemStackHandler copy = new ItemStackHandler(slots);
        for (int i = 0; i < slots; i++)
            copy.setStackInSlot(i, original.getStackInSlot(i).copy());
        return copy;
    }

    public static void copyItemHandlerTo(IItemHandler from, IItemHandlerModifiable to) {
        int slots = Math.min(from.getSlots(), to.getSlots());
        for (int i = 0; i < slots; i++)
            to.setStackInSlot(i, from.getStackInSlot(i).copy());
    }

    /** Whether any jumbo smelting or furnace recipe takes the item as one of its ingredients. */
    public static boolean canBeJumboFurnaceInput(Item item, Level level) {
        ItemStack stack = new ItemStack(item);
        for (JumboFurnaceRecipe recipe : RecipeSorter.INSTANCE.getSortedFurnaceRecipes(level.getRecipeManager())) {
            for (SizedIngredient ingredient : recipe.ingredients()) {
                if (ingredient.ingredient().test(stack))
                    return true;
            }
        }
        return false;
    }
}
