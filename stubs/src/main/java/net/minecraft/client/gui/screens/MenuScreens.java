// Stand-in for Minecraft's MenuScreens: only the screen constructor type menu screens are registered with.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MenuScreens {
    /**
     * The game bounds U by Screen & MenuAccess<T>; here U is bounded by Screen alone, because javac
     * cannot infer U for an implicitly typed lambda under a bound that mentions T (the mod registers
     * its screen with such a lambda). RegisterMenuScreensEvent.register keeps the full bound.
     */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
