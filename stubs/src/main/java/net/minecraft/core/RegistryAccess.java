// Stand-in for Minecraft's RegistryAccess: the built-in registries plus the data-driven ones the mod reads (enchantments).
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
	RegistryAccess BUILT_IN = new RegistryAccess() {
	};

	default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
		return BuiltInRegistries.byKey(key);
	}
}
