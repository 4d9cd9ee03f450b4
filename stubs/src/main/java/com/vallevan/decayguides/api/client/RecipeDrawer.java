// Stand-in for the guide library's RecipeDrawer: lays out, draws and hit-tests one recipe type in a guide page.
package com.vallevan.decayguides.api.client;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public interface RecipeDrawer<T extends Recipe<?>> {
    int width(RecipeHolder<T> recipe);

    int height(RecipeHolder<T> recipe);

    Component title(RecipeHolder<T> recipe);

    void draw(GuiGraphics graphics, RecipeHolder<T> recipe, int x, int y, int mouseX, int mouseY, float partialTick,
              ElementContext context);

    /** The stack under the mouse, or null. */
    @Nullable
    ItemStack stackAt(RecipeHolder<T> recipe, int x, int y, int mouseX, int mouseY);
}
