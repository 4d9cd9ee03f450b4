/*
 * Lays out one jumbo furnace recipe as two grids: ingredient slots in up to four columns, a fixed
 * arrow gap, then result slots in up to two columns. `width`, `height`, `draw` and `slotAt` all
 * derive positions from the same column and row helpers, so the hit-test in `stackAt` lands on
 * exactly the slots that were drawn. Ingredient slots pick their shown item from the wall-clock
 * second, so drawing and hovering agree within the same second.
 */
package com.vallevan.colossalfurnace.guide;

import com.vallevan.decayguides.api.client.ElementContext;
import com.vallevan.decayguides.api.client.RecipeDrawer;

import java.util.List;

import javax.annotation.Nullable;

import net.commoble.jumbofurnace.recipes.JumboFurnaceRecipe;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Guidebook recipe drawer for {@link JumboFurnaceRecipe}: ingredients in rows of four, an arrow, then
 * results in rows of two. Ingredient slots cycle through their matching items once a second.
 */
public final class JumboSmeltingDrawer implements RecipeDrawer<JumboFurnaceRecipe> {

    private static final int SLOT = 18;
    private static final int IN_COLUMNS = 4;
    private static final int OUT_COLUMNS = 2;
    private static final int ARROW = 24;

    /**
     * Clamped to at least one so an empty list still reserves one slot of width; 6 ingredients
     * give 4 columns, 1 result gives 1.
     */
    private static int columns(int count, int max) {
        return Math.max(1, Math.min(count, max));
    }

    /**
     * Ceiling division with a floor of one row: 5 ingredients over 4 columns give (5 + 3) / 4 = 2
     * rows, and 0 ingredients still give 1.
     */
    private static int rows(int count, int max) {
        return Math.max(1, (count + max - 1) / max);
    }

    private static int inWidth(JumboFurnaceRecipe recipe) {
        return columns(recipe.ingredients().size(), IN_COLUMNS) * SLOT;
    }

    @Override
    public int width(RecipeHolder<JumboFurnaceRecipe> recipe) {
        return inWidth(recipe.value()) + ARROW
                + columns(recipe.value().results().size(), OUT_COLUMNS) * SLOT;
    }

    @Override
    public int height(RecipeHolder<JumboFurnaceRecipe> recipe) {
        // The taller grid sets the height; 5 ingredients (2 rows) beside 1 result (1 row) give 2 ×
        // 18 = 36 pixels.
        return Math.max(rows(recipe.value().ingredients().size(), IN_COLUMNS),
                rows(recipe.value().results().size(), OUT_COLUMNS)) * SLOT;
    }

    @Override
    public Component title(RecipeHolder<JumboFurnaceRecipe> recipe) {
        return Component.translatable("gui.jumbofurnace.category.jumbo_smelting");
    }

    private static ItemStack ingredient(JumboFurnaceRecipe recipe, int i) {
        List<SizedIngredient> ingredients = recipe.ingredients();
        if (i >= ingredients.size()) return ItemStack.EMPTY;
        ItemStack[] items = ingredients.get(i).getItems();
        if (items.length == 0) return ItemStack.EMPTY;
        long second = System.currentTimeMillis() / 1000L; // cycle to the next matching item every second
        // With 3 matching items at second 10, this shows index 10 % 3 = 1.
        return items[(int) (second % items.length)];
    }

    @Nullable
    private static ItemStack slotAt(JumboFurnaceRecipe recipe, int px, int py) {
        // Negative offsets are rejected first because integer division truncates toward zero, so
        // -5 / 18 would otherwise count as row 0.
        if (px < 0 || py < 0) return null;
        int row = py / SLOT;
        int inW = inWidth(recipe);
        if (px < inW) {
            int i = row * IN_COLUMNS + px / SLOT;
            // A point inside the ingredient columns but below the last filled slot gives an index
            // past the list, which is reported as no slot.
            return i < recipe.ingredients().size() ? ingredient(recipe, i) : null;
        }
        // The offset is measured from the left edge of the result grid, so a point over the arrow
        // gap comes out negative and is rejected.
        int ox = px - inW - ARROW;
        if (ox < 0 || ox >= columns(recipe.results().size(), OUT_COLUMNS) * SLOT) return null;
        int i = row * OUT_COLUMNS + ox / SLOT;
        return i < recipe.results().size() ? recipe.results().get(i) : null;
    }

    @Override
    public void draw(GuiGraphics g, RecipeHolder<JumboFurnaceRecipe> holder, int x, int y,
                     int mouseX, int mouseY, float partialTick, ElementContext ctx) {
        JumboFurnaceRecipe recipe = holder.value();
        for (int i = 0; i < recipe.ingredients().size(); i++) {
            slot(g, ctx, x + (i % IN_COLUMNS) * SLOT, y + (i / IN_COLUMNS) * SLOT,
                    ingredient(recipe, i), mouseX, mouseY);
        }
        int inW = inWidth(recipe);
        // The arrow starts 4 pixels into the 24-pixel gap and is centred vertically; at height 36
        // it is drawn at y + 9.
        arrow(g, ctx, x + inW + 4, y + (height(holder) - SLOT) / 2);
        for (int i = 0; i < recipe.results().size(); i++) {
            slot(g, ctx, x + inW + ARROW + (i % OUT_COLUMNS) * SLOT, y + (i / OUT_COLUMNS) * SLOT,
                    recipe.results().get(i), mouseX, mouseY);
        }
    }

    @Override
    @Nullable
    public ItemStack stackAt(RecipeHolder<JumboFurnaceRecipe> holder, int x, int y, int mouseX, int mouseY) {
        ItemStack stack = slotAt(holder.value(), mouseX - x, mouseY - y);
        // Empty stacks are also reported as no stack, so hovering over a slot that shows nothing
        // gives no hit.
        return stack == null || stack.isEmpty() ? null : stack;
    }

    private static void slot(GuiGraphics g, ElementContext ctx, int x, int y, ItemStack stack, int mouseX, int mouseY) {
        boolean hover = mouseX >= x && mouseX < x + SLOT && mouseY >= y && mouseY < y + SLOT;
        // The theme colours are OR-ed with 0xFF000000 to force full alpha on the fill; a hovered
        // slot gets the accent border instead of the normal box border.
        g.fill(x, y, x + SLOT, y + SLOT, 0xFF000000 | (hover ? ctx.look().accent() : ctx.look().boxBorder()));
        g.fill(x + 1, y + 1, x + SLOT - 1, y + SLOT - 1,
                0xFF000000 | (ctx.look().dark() ? 0x0F1419 : ctx.look().box()));
        if (!stack.isEmpty()) {
            g.renderItem(stack, x + 1, y + 1);
            g.renderItemDecorations(ctx.font(), stack, x + 1, y + 1);
        }
    }

    private static void arrow(GuiGraphics g, ElementContext ctx, int x, int y) {
        int c = 0xFF000000 | ctx.look().faintText();
        g.fill(x, y + 7, x + 12, y + 10, c);       // shaft
        g.fill(x + 10, y + 4, x + 12, y + 13, c);  // arrow head
        g.fill(x + 12, y + 6, x + 14, y + 11, c);
        g.fill(x + 14, y + 8, x + 15, y + 9, c);
    }
}
