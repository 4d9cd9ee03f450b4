/*
 * Adds two listeners to the mod event bus. One tells the game which screen to open for the furnace
 * menu. The other, during client setup, queues registration of a guidebook drawer for jumbo
 * smelting recipes.
 */
package com.vallevan.colossalfurnace.client;

import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.guide.JumboSmeltingDrawer;
import com.vallevan.decayguides.api.client.GuidebookClientApi;

import net.commoble.jumbofurnace.JumboFurnace;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-only registration of the furnace screen and the guidebook recipe drawer.
 */
public final class ClientEvents {

    private ClientEvents() {}

    /**
     * The listeners only take effect if they are added before the mod bus posts these events.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(ClientEvents::onRegisterMenuScreens);
        modBus.addListener(ClientEvents::onClientSetup);
    }

    /** Registers the guidebook drawer for Jumbo Furnace smelting recipes. */
    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the drawer registration to the main thread, because client setup
        // events run in parallel.
        event.enqueueWork(() -> GuidebookClientApi.registerRecipeDrawer(
                JumboFurnace.get().jumboSmeltingRecipeType.get(), new JumboSmeltingDrawer()));
    }

    private static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // Each opened menu of this type gets a new screen built from the menu, the player
        // inventory and the title.
        event.register(ModContent.MENU.get(), (menu, inventory, title) ->
                new ColossalFurnaceScreen(menu, inventory, title));
    }
}
