// Stand-in for Minecraft's Enchantments: the keys of the vanilla enchantments the mod uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
	public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness");

	private Enchantments() {}

	private static ResourceKey<Enchantment> register(String name) {
		ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
		// The game's Enchantments only makes keys; its entries come from data packs.
		Registry.register(BuiltInRegistries.<Enchantment>byKey(Registries.ENCHANTMENT), id, new Enchantment());
		return ResourceKey.create(Registries.ENCHANTMENT, id);
	}
}
