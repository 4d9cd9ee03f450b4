/*
 * Runs the whole furnace as a plain program on a dedicated-server game. It sets 215 loose blocks,
 * then has a player holding the item place the last one on the top middle, which forms the cube.
 * It then inserts raw iron and coal through the block's item-handler capabilities, ticks the level
 * 400 times, and prints the formed state, the core, every non-empty output slot and what is left
 * of input and fuel.
 */
package example;

import java.nio.file.Files;

import com.vallevan.colossalfurnace.ColossalFurnaceMod;
import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.block.ColossalStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/** Starts the mod as the game does, has a player build the cube, feeds it raw iron and coal, and prints what it holds. */
public final class FurnaceExample {
	public static void main(String[] args) throws Exception {
		ServerLevel level = ModLoader.start(Dist.DEDICATED_SERVER, ColossalFurnaceMod.class)
				.startServer(Files.createTempDirectory("colossalfurnace-example"));
		BlockPos min = new BlockPos(0, 64, 0);
		// The top-middle position. It is left out of the loop so that placing it through
		// BlockItem.place, with a player, is what forms the cube.
		BlockPos last = min.offset(2, 5, 2);
		for (BlockPos pos : ColossalStructure.positions(min)) {
			if (!pos.equals(last))
				level.setBlock(pos, ModContent.FURNACE_BLOCK_BLOCK.get().defaultBlockState(), 3);
		}
		ServerPlayer player = new ServerPlayer(level);
		// North of the cube at z = -4.5, and at y = 71, above the top of a cube whose lowest layer
		// is y = 64.
		player.setPos(2.5, 71, -4.5);
		level.addFreshEntity(player);
		ItemStack blocks = new ItemStack(ModContent.FURNACE_BLOCK_ITEM.get());
		// The same stack goes in the hand and into place, so the player is holding what it places.
		player.setItemInHand(InteractionHand.MAIN_HAND, blocks);
		((BlockItem) blocks.getItem()).place(level, last, player, blocks, Blocks.AIR.defaultBlockState());

		// Prints the state at the last position and the block entity at MIN.offset(2, 2, 2), where
		// the core sits once the cube has formed.
		System.out.println("Formed: " + level.getBlockState(last) + ", core: " + level.getBlockEntity(min.offset(2, 2, 2)));
		IItemHandler input = level.getCapability(Capabilities.ItemHandler.BLOCK, last, Direction.UP);
		// Fuel is reached through the north face of the corner block here; the tests use its west
		// face.
		IItemHandler fuel = level.getCapability(Capabilities.ItemHandler.BLOCK, min, Direction.NORTH);
		IItemHandler output = level.getCapability(Capabilities.ItemHandler.BLOCK, min, Direction.DOWN);
		input.insertItem(0, new ItemStack(Items.RAW_IRON, 64), false);
		fuel.insertItem(0, new ItemStack(Items.COAL, 8), false);
		// 400 level ticks for 64 raw iron with 8 coal before anything is read back.
		for (int tick = 0; tick < 400; tick++)
			level.tick();
		// Walks every output slot and prints only the non-empty ones, with their slot index.
		for (int slot = 0; slot < output.getSlots(); slot++) {
			if (!output.getStackInSlot(slot).isEmpty())
				System.out.println("Output slot " + slot + ": " + output.getStackInSlot(slot));
		}
		System.out.println("Input left: " + input.getStackInSlot(0) + ", fuel left: " + fuel.getStackInSlot(0));
	}
}
