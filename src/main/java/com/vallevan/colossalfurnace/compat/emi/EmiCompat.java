/*
 * Registers the mod's entries with the EMI recipe viewer: the furnace block item becomes a
 * workstation for the jumbo smelting category, and the fragment mold, the furnace block and each
 * upgrade item get an info page. EMI finds the class through its entrypoint annotation and hands
 * register its registry.
 */
package com.vallevan.colossalfurnace.compat.emi;

import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.item.UpgradeItem;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiInfoRecipe;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import net.commoble.jumbofurnace.client.emi.EmiProxy;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.registries.DeferredItem;

@EmiEntrypoint
public class EmiCompat implements EmiPlugin {
    @Override
    public void register(EmiRegistry registry) {
        // Uses the jumbo furnace mod's own smelting category, so the recipes of that category show
        // this block as a place to make them.
        registry.addWorkstation(EmiProxy.JUMBO_SMELTING_CATEGORY, EmiStack.of(ModContent.FURNACE_BLOCK_ITEM.get()));
        registry.addRecipe(new EmiInfoRecipe(List.of(EmiStack.of(ModContent.FRAGMENT_MOLD_ITEM.get())),
                List.of(Component.translatable("jei.colossalfurnace.fragment_mold")),
                ModContent.id("/info/fragment_mold")));
        // The furnace block's page shows two translated texts, in this order.
        registry.addRecipe(new EmiInfoRecipe(List.of(EmiStack.of(ModContent.FURNACE_BLOCK_ITEM.get())),
                List.of(Component.translatable("jei.colossalfurnace.colossal_furnace_block"),
                        Component.translatable("jei.colossalfurnace.lava")),
                ModContent.id("/info/colossal_furnace_block")));
        for (DeferredItem<UpgradeItem> item : ModContent.UPGRADE_ITEMS) {
            // Each upgrade item's registry path names both its translation key and its info id, so
            // a path "x" needs the lang key "jei.colossalfurnace.x" and gets the id "/info/x".
            String name = item.getId().getPath();
            registry.addRecipe(new EmiInfoRecipe(List.of(EmiStack.of(item.get())),
                    List.of(Component.translatable("jei.colossalfurnace." + name)),
                    ModContent.id("/info/" + name)));
        }
    }
}
