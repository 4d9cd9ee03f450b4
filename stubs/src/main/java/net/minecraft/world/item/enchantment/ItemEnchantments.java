// Stand-in for Minecraft's ItemEnchantments: enchantment levels by id, saved as a map.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record ItemEnchantments(Map<ResourceLocation, Integer> levels) {
	public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
	public static final Codec<ItemEnchantments> CODEC = Codec.unboundedMap(ResourceLocation.CODEC, Codec.intRange(1, 255))
			.xmap(ItemEnchantments::new, ItemEnchantments::levels);

	public ItemEnchantments with(ResourceLocation id, int level) {
		Map<ResourceLocation, Integer> copy = new LinkedHashMap<>(levels);
		// Stored as given; the game's Mutable.set drops levels below 1 and caps them at 255.
		copy.put(id, level);
		return new ItemEnchantments(copy);
	}

	public int getLevel(ResourceLocation id) {
		return levels.getOrDefault(id, 0);
	}
}
