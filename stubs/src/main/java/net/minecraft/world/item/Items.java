// Stand-in for Minecraft's Items: the vanilla items the mod and its game tests use.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
	/**
	 * A BlockItem here, whereas Minecraft's air item is an AirItem, which is not a BlockItem.
	 */
	public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
	public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
	public static final Item LAVA_BUCKET = register("lava_bucket", new Item(new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
	public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
	public static final Item COAL = item("coal");
	public static final Item CHARCOAL = item("charcoal");
	public static final Item BLAZE_ROD = item("blaze_rod");
	public static final Item DIAMOND = item("diamond");
	public static final Item EMERALD = item("emerald");
	public static final Item IRON_INGOT = item("iron_ingot");
	public static final Item IRON_NUGGET = item("iron_nugget");
	public static final Item GOLD_INGOT = item("gold_ingot");
	public static final Item COPPER_INGOT = item("copper_ingot");
	public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties().fireResistant()));
	public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
	public static final Item RAW_IRON = item("raw_iron");
	public static final Item RAW_GOLD = item("raw_gold");
	public static final Item RAW_COPPER = item("raw_copper");
	/**
	 * Only the stack size of one is set; Minecraft's iron sword also has durability and attack
	 * attributes.
	 */
	public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().stacksTo(1)));
	public static final Item STONE = block(Blocks.STONE);
	public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
	public static final Item SMOOTH_STONE = block(Blocks.SMOOTH_STONE);
	public static final Item COAL_BLOCK = block(Blocks.COAL_BLOCK);
	public static final Item DIAMOND_BLOCK = block(Blocks.DIAMOND_BLOCK);
	public static final Item MAGMA_BLOCK = block(Blocks.MAGMA_BLOCK);
	public static final Item NETHERITE_BLOCK = register("netherite_block", new BlockItem(Blocks.NETHERITE_BLOCK, new Item.Properties().fireResistant()));
	public static final Item FURNACE = block(Blocks.FURNACE);
	public static final Item CHEST = block(Blocks.CHEST);
	public static final Item HOPPER = block(Blocks.HOPPER);
	public static final Item PISTON = block(Blocks.PISTON);
	public static final Item REDSTONE_BLOCK = block(Blocks.REDSTONE_BLOCK);
	public static final Item TINTED_GLASS = block(Blocks.TINTED_GLASS);

	private Items() {}

	private static Item item(String name) {
		return register(name, new Item(new Item.Properties()));
	}

	private static Item block(Block block) {
		return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
	}

	private static Item register(String name, Item item) {
		return Registry.register(BuiltInRegistries.ITEM, name, item);
	}
}
