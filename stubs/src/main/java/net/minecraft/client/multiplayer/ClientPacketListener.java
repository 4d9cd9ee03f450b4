// Stand-in for the client's side of the connection: what the server sends about an open menu reaches the client's
// menu and screen here, as the game's packet handlers do it (the network itself is not rebuilt).
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public final class ClientPacketListener {
	private ClientPacketListener() {}

	/** The open-screen packet: the client builds its own menu from the type, and the screen registered for it. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void handleOpenScreen(MenuType<?> type, int containerId, Component title) {
		Minecraft minecraft = Minecraft.getInstance();
		AbstractContainerMenu menu = type.create(containerId, minecraft.player.getInventory());
		minecraft.player.containerMenu = menu;
		MenuScreens.ScreenConstructor constructor = minecraft.menuScreens.get(type);
		if (constructor != null)
			minecraft.setScreen(constructor.create(menu, minecraft.player.getInventory(), title));
	}

	public static void handleContainerContent(int containerId, List<ItemStack> items) {
		AbstractContainerMenu menu = openMenu(containerId);
		for (int i = 0; menu != null && i < items.size(); i++)
			menu.getSlot(i).set(items.get(i).copy());
	}

	public static void handleContainerSetSlot(int containerId, int slot, ItemStack stack) {
		AbstractContainerMenu menu = openMenu(containerId);
		if (menu != null)
			menu.getSlot(slot).set(stack.copy());
	}

	/** A data value travels as a 16-bit short, so the client sees it sign-extended. */
	public static void handleContainerSetData(int containerId, int id, int value) {
		AbstractContainerMenu menu = openMenu(containerId);
		if (menu != null)
			menu.setData(id, (short) value);
	}

	private static AbstractContainerMenu openMenu(int containerId) {
		var player = Minecraft.getInstance().player;
		return player != null && player.containerMenu != null && player.containerMenu.containerId == containerId ? player.containerMenu : null;
	}
}
