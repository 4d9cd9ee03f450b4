// Stand-in for Minecraft's CreativeModeTabs: the vanilla tabs the mod and its game tests name, with a few vanilla entries.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
	/**
	 * Each tab here lists at most three entries, far fewer than Minecraft's, and the spawn eggs
	 * tab lists none.
	 */
	public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = register("functional_blocks",
			CreativeModeTab.builder().title(Component.translatable("itemGroup.functional")).displayItems((p, output) -> {
				output.accept(Items.FURNACE);
				output.accept(Items.CHEST);
				output.accept(Items.HOPPER);
			}));
	public static final ResourceKey<CreativeModeTab> INGREDIENTS = register("ingredients",
			CreativeModeTab.builder().title(Component.translatable("itemGroup.ingredients")).displayItems((p, output) -> {
				output.accept(Items.COAL);
				output.accept(Items.IRON_INGOT);
				output.accept(Items.RAW_IRON);
			}));
	public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = register("spawn_eggs",
			CreativeModeTab.builder().title(Component.translatable("itemGroup.spawnEggs")));

	private CreativeModeTabs() {}

	private static ResourceKey<CreativeModeTab> register(String name, CreativeModeTab.Builder builder) {
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, name, builder.build());
		return ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name));
	}
}
