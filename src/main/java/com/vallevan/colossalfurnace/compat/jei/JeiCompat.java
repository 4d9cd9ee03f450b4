/*
 * Plugs the same content into JEI: the furnace block item becomes a catalyst for the jumbo
 * smelting category, and the fragment mold, the furnace block and each upgrade item get info text.
 * Items named by the Growth constants are split into subtypes by whether a stack carries growth
 * data. The translation keys are the same ones the EMI plugin uses, so both viewers show the same
 * text.
 */
package com.vallevan.colossalfurnace.compat.jei;

import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.item.UpgradeItem;
import com.vallevan.colossalfurnace.tier.Growth;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.commoble.jumbofurnace.client.jei.JumboSmeltingCategory;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredItem;

@JeiPlugin
public class JeiCompat implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        return ModContent.id("jei");
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Stacks carrying growth data are listed apart from plain ones.
        for (Growth growth : Growth.values()) {
            // Each Growth constant's from() item gets the one shared interpreter instance.
            registration.registerSubtypeInterpreter(growth.from(), GrowthSubtypes.INSTANCE);
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The catalyst links the furnace block item to the jumbo furnace mod's smelting category
        // type.
        registration.addRecipeCatalyst(new ItemStack(ModContent.FURNACE_BLOCK_ITEM.get()), JumboSmeltingCategory.TYPE);
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addIngredientInfo(new ItemStack(ModContent.FRAGMENT_MOLD_ITEM.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.colossalfurnace.fragment_mold"));
        registration.addIngredientInfo(new ItemStack(ModContent.FURNACE_BLOCK_ITEM.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.colossalfurnace.colossal_furnace_block"),
                Component.translatable("jei.colossalfurnace.lava"));
        for (DeferredItem<UpgradeItem> item : ModContent.UPGRADE_ITEMS) {
            registration.addIngredientInfo(new ItemStack(item.get()), VanillaTypes.ITEM_STACK,
                    Component.translatable("jei.colossalfurnace." + item.getId().getPath()));
        }
    }

    /**
     * Splits one item into at most two subtypes: stacks with the GROWTH data component and stacks
     * without it.
     */
    private enum GrowthSubtypes implements ISubtypeInterpreter<ItemStack> {
        INSTANCE;

        @Override
        public Object getSubtypeData(ItemStack ingredient, UidContext context) {
            // Growth data counts only for ingredient-level uids. In any other context, null puts
            // all stacks of the item together, so recipe matching treats a growing stack like a
            // plain one.
            return context == UidContext.Ingredient && ingredient.has(ModContent.GROWTH.get()) ? Boolean.TRUE : null;
        }

        @Override
        public String getLegacyStringSubtypeInfo(ItemStack ingredient, UidContext context) {
            // The legacy string form of the same split: an empty string when there is no subtype,
            // and "growing" for stacks with growth data.
            return getSubtypeData(ingredient, context) == null ? "" : "growing";
        }
    }
}
