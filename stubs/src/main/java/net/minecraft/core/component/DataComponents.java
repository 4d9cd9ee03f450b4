// Stand-in for Minecraft's DataComponents: the vanilla components the mod's stacks carry.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
	public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
			"enchantments", DataComponentType.<ItemEnchantments>builder().persistent(ItemEnchantments.CODEC).build());

	private DataComponents() {}
}
