// Stand-in for Minecraft's BlockItem, with the game's placement by an entity (it posts NeoForge's place event).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Properties properties) {
		super(properties);
		this.block = block;
		BY_BLOCK.put(block, this);
	}

	public Block getBlock() {
		return block;
	}

	@Override
	public String getDescriptionId() {
		return block.getDescriptionId();
	}

	/**
	 * Places this item's block at {@code pos} for {@code placer}, as the game does when a player uses the item: the
	 * block is set, the place event is posted, a cancelled event puts the old block back, and the stack shrinks.
	 */
	public InteractionResult place(Level level, BlockPos pos, Entity placer, ItemStack stack, BlockState placedAgainst) {
		BlockSnapshot snapshot = BlockSnapshot.create(level.dimension(), level, pos);
		BlockState state = block.getStateForPlacement(placer);
		if (!level.setBlock(pos, state, 11))
			return InteractionResult.FAIL;
		BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(snapshot, placedAgainst, placer);
		NeoForge.EVENT_BUS.post(event);
		if (event.isCanceled()) {
			level.setBlock(pos, snapshot.getState(), 11);
			return InteractionResult.FAIL;
		}
		stack.shrink(1);
		return InteractionResult.sidedSuccess(level.isClientSide());
	}
}
