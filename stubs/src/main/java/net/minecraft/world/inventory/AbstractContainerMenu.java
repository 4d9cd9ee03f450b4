// Stand-in for Minecraft's AbstractContainerMenu: slots, synced data slots, the cursor stack, moveItemStackTo and the shift-click as the game has them; the rest of the click handling is not rebuilt.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    @Nullable
    private ContainerSynchronizer synchronizer;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private int[] remoteData = new int[0];

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (this.menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return this.menuType;
    }

    /** The block at the menu's position is still the given block and the player is within 8 blocks of it. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block targetBlock) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(targetBlock)
            && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    protected Slot addSlot(Slot slot) {
        slot.index = this.slots.size();
        this.slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        this.dataSlots.add(dataSlot);
        return dataSlot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            this.addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    /** What the client does with a synced data value (which arrives as a 16-bit short). */
    public void setData(int id, int data) {
        this.dataSlots.get(id).set(data);
    }

    /** As the game does when a server player opens the menu: everything is sent once, then only changes. */
    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        this.sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        this.remoteSlots.clear();
        for (Slot slot : this.slots) {
            this.remoteSlots.add(slot.getItem().copy());
        }
        this.remoteData = this.dataSlots.stream().mapToInt(DataSlot::get).toArray();
        if (this.synchronizer != null) {
            this.synchronizer.sendInitialData(this, List.copyOf(this.remoteSlots), this.carried.copy(), this.remoteData.clone());
        }
    }

    /**
     * Unlike Minecraft, this stub never sends changes to the carried stack and notifies no
     * container listeners; it compares only slots and data slots.
     */
    public void broadcastChanges() {
        if (this.synchronizer == null) {
            return;
        }
        for (int i = 0; i < this.slots.size(); i++) {
            ItemStack current = this.slots.get(i).getItem();
            if (!ItemStack.matches(this.remoteSlots.get(i), current)) {
                this.remoteSlots.set(i, current.copy());
                this.synchronizer.sendSlotChange(this, i, current.copy());
            }
        }
        for (int i = 0; i < this.dataSlots.size(); i++) {
            int value = this.dataSlots.get(i).get();
            if (value != this.remoteData[i]) {
                this.remoteData[i] = value;
                this.synchronizer.sendDataChange(this, i, value);
            }
        }
    }

    public Slot getSlot(int slotId) {
        return this.slots.get(slotId);
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /**
     * Only the shift-click (QUICK_MOVE) branch of the game's click handling is here: it repeats
     * quickMoveStack while it keeps moving the same item. Pickup, swap, throw, drag and
     * double-click are not rebuilt.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType != ClickType.QUICK_MOVE) {
            throw new UnsupportedOperationException("menu click type " + clickType + " is not rebuilt in the stand-in");
        }
        if (slotId < 0 || (button != 0 && button != 1)) {
            return;
        }
        Slot slot = this.slots.get(slotId);
        if (!slot.mayPickup(player)) {
            return;
        }
        ItemStack moved = this.quickMoveStack(player, slotId);
        while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
            moved = this.quickMoveStack(player, slotId);
        }
    }

    public static int getQuickcraftMask(int quickCraftingHeader, int quickCraftingType) {
        return quickCraftingHeader & 3 | (quickCraftingType & 3) << 2;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public ItemStack getCarried() {
        return this.carried;
    }

    /**
     * Merges into matching stacks first, then puts the rest into the first empty slot that accepts
     * it; returns whether anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        int i = reverseDirection ? endIndex - 1 : startIndex;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = this.slots.get(i);
                ItemStack existing = slot.getItem();
                if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(stack, existing)) {
                    int total = existing.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(existing);
                    if (total <= max) {
                        stack.setCount(0);
                        existing.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (existing.getCount() < max) {
                        stack.shrink(max - existing.getCount());
                        existing.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i = reverseDirection ? i - 1 : i + 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = this.slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i = reverseDirection ? i - 1 : i + 1;
            }
        }
        return moved;
    }
}
