// Stand-in for Minecraft's ClickType: only the constants this mod uses.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
