// Stand-in for Minecraft's ServerPlayer: opens menus on the server and, on a client game, sends them to the client.
package net.minecraft.server.level;

import java.util.List;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.loading.FMLEnvironment;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
	/** What the game's packets carry to this player's client. */
	private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
		@Override
		public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data) {
			ClientPacketListener.handleContainerContent(menu.containerId, items);
			for (int i = 0; i < data.length; i++)
				ClientPacketListener.handleContainerSetData(menu.containerId, i, data[i]);
		}

		@Override
		public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
			ClientPacketListener.handleContainerSetSlot(menu.containerId, slot, stack);
		}

		@Override
		public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
			ClientPacketListener.handleContainerSetData(menu.containerId, id, value);
		}
	};
	private int containerCounter;

	public ServerPlayer(ServerLevel level) {
		super(level, GameType.SURVIVAL);
	}

	public ServerLevel serverLevel() {
		return (ServerLevel) level;
	}

	public OptionalInt openMenu(@Nullable MenuProvider provider) {
		if (provider == null)
			return OptionalInt.empty();
		containerCounter = containerCounter % 100 + 1;
		AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
		if (menu == null)
			return OptionalInt.empty();
		// Minecraft first closes a menu that is already open; this stub just replaces it.
		this.containerMenu = menu;
		if (FMLEnvironment.dist.isClient()) {
			ClientPacketListener.handleOpenScreen(menu.getType(), menu.containerId, provider.getDisplayName());
			menu.setSynchronizer(containerSynchronizer);
		}
		return OptionalInt.of(containerCounter);
	}

	/** Each tick the open menu sends what changed. */
	@Override
	public void tick() {
		// Minecraft's tick also closes the menu once its stillValid check fails; this stub only
		// broadcasts changes.
		if (containerMenu != null)
			containerMenu.broadcastChanges();
	}
}
