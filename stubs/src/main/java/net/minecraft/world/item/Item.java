// Stand-in for Minecraft's Item: stack size, rarity, crafting remainder, name and tooltip.
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
	/** The item form of each block, filled as block items register. */
	public static final java.util.Map<net.minecraft.world.level.block.Block, Item> BY_BLOCK = new java.util.IdentityHashMap<>();
	private final int maxStackSize;
	private final Rarity rarity;
	private final boolean fireResistant;
	@Nullable
	private final Item craftingRemainingItem;

	public Item(Properties properties) {
		this.maxStackSize = properties.maxStackSize;
		this.rarity = properties.rarity;
		this.fireResistant = properties.fireResistant;
		this.craftingRemainingItem = properties.craftingRemainingItem;
	}

	@Override
	public Item asItem() {
		return this;
	}

	public static Item byBlock(net.minecraft.world.level.block.Block block) {
		return BY_BLOCK.getOrDefault(block, Items.AIR);
	}

	public Holder.Reference<Item> builtInRegistryHolder() {
		return BuiltInRegistries.ITEM.wrapAsHolder(this);
	}

	public int getDefaultMaxStackSize() {
		return maxStackSize;
	}

	@Nullable
	public Item getCraftingRemainingItem() {
		return craftingRemainingItem;
	}

	/** NeoForge's stack-aware remainder. */
	public ItemStack getCraftingRemainingItem(ItemStack stack) {
		return craftingRemainingItem == null ? ItemStack.EMPTY : new ItemStack(craftingRemainingItem);
	}

	public String getDescriptionId() {
		return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item");
	}

	public Component getDescription() {
		return Component.translatable(getDescriptionId());
	}

	public Component getName(ItemStack stack) {
		return getDescription();
	}

	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
	}

	@Override
	public String toString() {
		return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
	}

	public interface TooltipContext {
		/**
		 * In Minecraft the empty context has no registries and returns null; this stub returns the
		 * built-in registry access instead.
		 */
		TooltipContext EMPTY = () -> RegistryAccess.BUILT_IN;

		@Nullable
		HolderLookup.Provider registries();

		static TooltipContext of(@Nullable Level level) {
			return level == null ? EMPTY : level::registryAccess;
		}
	}

	public static class Properties {
		int maxStackSize = 64;
		Rarity rarity = Rarity.COMMON;
		boolean fireResistant;
		@Nullable
		Item craftingRemainingItem;

		public Properties stacksTo(int size) {
			this.maxStackSize = size;
			return this;
		}

		public Properties rarity(Rarity rarity) {
			this.rarity = rarity;
			return this;
		}

		public Properties fireResistant() {
			this.fireResistant = true;
			return this;
		}

		public Properties craftRemainder(Item item) {
			this.craftingRemainingItem = item;
			return this;
		}
	}
}
