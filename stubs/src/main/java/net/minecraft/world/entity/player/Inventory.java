// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 the hotbar), 4 armour and 1 off-hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
	public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
	public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
	public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
	public final Player player;
	public int selected;

	public Inventory(Player player) {
		this.player = player;
	}

	private List<ItemStack> listFor(int slot) {
		return slot < 36 ? items : slot < 40 ? armor : offhand;
	}

	private int indexIn(int slot) {
		return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
	}

	public net.minecraft.network.chat.Component getDisplayName() {
		return net.minecraft.network.chat.Component.translatable("container.inventory");
	}

	public ItemStack getSelected() {
		return items.get(selected);
	}

	@Override
	public int getContainerSize() {
		return 41;
	}

	@Override
	public boolean isEmpty() {
		for (int i = 0; i < getContainerSize(); i++) {
			if (!getItem(i).isEmpty())
				return false;
		}
		return true;
	}

	@Override
	public ItemStack getItem(int slot) {
		return listFor(slot).get(indexIn(slot));
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack stack = getItem(slot);
		return stack.isEmpty() ? ItemStack.EMPTY : stack.split(amount);
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		ItemStack stack = getItem(slot);
		setItem(slot, ItemStack.EMPTY);
		return stack;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		listFor(slot).set(indexIn(slot), stack);
	}

	/** As the game does: tops up stacks of the same item, then fills empty main slots; the stack keeps what is left. */
	public boolean add(ItemStack stack) {
		// Minecraft tops up the selected slot and the off-hand before other slots; this stub
		// merges only into main slots, in index order.
		for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
			for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
				ItemStack there = items.get(i);
				if (pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
					int moved = Math.min(stack.getCount(), getMaxStackSize(there) - there.getCount());
					if (moved > 0) {
						there.grow(moved);
						stack.shrink(moved);
					}
				} else if (pass == 1 && there.isEmpty()) {
					int moved = Math.min(stack.getCount(), getMaxStackSize(stack));
					items.set(i, stack.split(moved));
				}
			}
		}
		return stack.isEmpty();
	}

	/**
	 * Minecraft counts each change here; this stub does nothing.
	 */
	@Override
	public void setChanged() {
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}

	public void clearContent() {
		Collections.fill(items, ItemStack.EMPTY);
		Collections.fill(armor, ItemStack.EMPTY);
		Collections.fill(offhand, ItemStack.EMPTY);
	}
}
