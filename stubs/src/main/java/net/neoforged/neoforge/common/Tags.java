// Stand-in for NeoForge's common tags (the c namespace) the mod uses.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;

public final class Tags {
	private Tags() {}

	public static final class Fluids {
		public static final TagKey<Fluid> LAVA = TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("c", "lava"));

		private Fluids() {}
	}
}
