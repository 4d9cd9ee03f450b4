// Stand-in for Minecraft's Enchantment: only its identity is used.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}
