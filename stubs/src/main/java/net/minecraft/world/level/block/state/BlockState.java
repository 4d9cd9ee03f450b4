// Stand-in for Minecraft's BlockState: one pre-built combination of a block's property values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState {
	private final Block owner;
	private final StateDefinition<Block, BlockState> definition;
	private final List<Object> values;

	BlockState(Block owner, StateDefinition<?, ?> definition, List<Object> values) {
		this.owner = owner;
		@SuppressWarnings("unchecked")
		StateDefinition<Block, BlockState> typed = (StateDefinition<Block, BlockState>) definition;
		this.definition = typed;
		this.values = List.copyOf(values);
	}

	public Block getBlock() {
		return owner;
	}

	@SuppressWarnings("unchecked")
	public <T extends Comparable<T>> T getValue(Property<T> property) {
		int index = definition.indexOf(property);
		if (index < 0)
			throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
		return (T) values.get(index);
	}

	public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
		int index = definition.indexOf(property);
		if (index < 0)
			throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
		if (!property.getPossibleValues().contains(value))
			throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
		List<Object> changed = new ArrayList<>(values);
		changed.set(index, value);
		return definition.with(changed);
	}

	public boolean is(Block block) {
		return owner == block;
	}

	public boolean is(TagKey<Block> tag) {
		return BuiltInRegistries.BLOCK.isIn(tag, owner);
	}

	public boolean isAir() {
		// Only Blocks.AIR counts here; in the game, cave air and void air are air too.
		return owner == Blocks.AIR;
	}

	public boolean hasBlockEntity() {
		return owner instanceof EntityBlock;
	}

	public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		owner.onRemove(this, level, pos, newState, movedByPiston);
	}

	public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
		owner.neighborChanged(this, level, pos, neighborBlock, neighborPos, movedByPiston);
	}

	public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
		return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
	}

	public boolean hasAnalogOutputSignal() {
		return owner.hasAnalogOutputSignal(this);
	}

	public int getAnalogOutputSignal(Level level, BlockPos pos) {
		return owner.getAnalogOutputSignal(this, level, pos);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Block{").append(BuiltInRegistries.BLOCK.getKey(owner)).append('}');
		if (!values.isEmpty()) {
			sb.append('[');
			for (int i = 0; i < values.size(); i++)
				sb.append(i == 0 ? "" : ",").append(definition.getProperties().get(i).getName()).append('=').append(values.get(i));
			sb.append(']');
		}
		return sb.toString();
	}
}
