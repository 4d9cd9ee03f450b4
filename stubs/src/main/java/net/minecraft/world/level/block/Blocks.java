// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its game tests use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
	public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()));
	public static final Block STONE = plain("stone");
	public static final Block COBBLESTONE = plain("cobblestone");
	public static final Block SMOOTH_STONE = plain("smooth_stone");
	public static final Block COAL_BLOCK = plain("coal_block");
	public static final Block DIAMOND_BLOCK = plain("diamond_block");
	public static final Block MAGMA_BLOCK = plain("magma_block");
	public static final Block NETHERITE_BLOCK = plain("netherite_block");
	public static final Block REDSTONE_BLOCK = plain("redstone_block");
	public static final Block TINTED_GLASS = plain("tinted_glass");
	/**
	 * A plain block here, with no block entity or inventory, unlike the game's chest.
	 */
	public static final Block CHEST = plain("chest");
	/**
	 * A plain block with only the furnace's properties: it has no block entity, so unlike the
	 * game's FurnaceBlock it never smelts.
	 */
	public static final Block FURNACE = register("furnace", new Block(BlockBehaviour.Properties.of()) {
		@Override
		protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
			builder.add(HorizontalDirectionalBlock.FACING, BlockStateProperties.LIT);
		}
	});
	public static final Block HOPPER = register("hopper", new HopperBlock(BlockBehaviour.Properties.of()));
	public static final Block PISTON = register("piston", new PistonBaseBlock(BlockBehaviour.Properties.of().pushReaction(PushReaction.BLOCK)));

	private Blocks() {}

	private static Block plain(String name) {
		return register(name, new Block(BlockBehaviour.Properties.of()));
	}

	private static Block register(String name, Block block) {
		return Registry.register(BuiltInRegistries.BLOCK, name, block);
	}
}
