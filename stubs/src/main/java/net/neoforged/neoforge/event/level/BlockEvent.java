// Stand-in for NeoForge's BlockEvent and its place events.
package net.neoforged.neoforge.event.level;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;

public abstract class BlockEvent extends Event {
	private final LevelAccessor level;
	private final BlockPos pos;
	private final BlockState state;

	protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
		this.level = level;
		this.pos = pos;
		this.state = state;
	}

	public LevelAccessor getLevel() {
		return level;
	}

	public BlockPos getPos() {
		return pos;
	}

	public BlockState getState() {
		return state;
	}

	public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
		@Nullable
		private final Entity entity;
		/**
		 * NeoForge returns this from getBlockSnapshot, but this stub keeps it without a getter.
		 */
		private final BlockSnapshot blockSnapshot;
		private final BlockState placedBlock;
		private final BlockState placedAgainst;

		public EntityPlaceEvent(BlockSnapshot blockSnapshot, BlockState placedAgainst, @Nullable Entity entity) {
			super(blockSnapshot.getLevel(), blockSnapshot.getPos(), placed(blockSnapshot, entity));
			this.entity = entity;
			this.blockSnapshot = blockSnapshot;
			this.placedBlock = placed(blockSnapshot, entity);
			this.placedAgainst = placedAgainst;
		}

		private static BlockState placed(BlockSnapshot snapshot, @Nullable Entity entity) {
			return entity instanceof Player ? snapshot.getCurrentBlock() : snapshot.getReplacedBlock();
		}

		@Nullable
		public Entity getEntity() {
			return entity;
		}

		public BlockState getPlacedBlock() {
			return placedBlock;
		}

		public BlockState getPlacedAgainst() {
			return placedAgainst;
		}
	}

	public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
		/**
		 * NeoForge exposes this list through getReplacedBlockSnapshots, but this stub has no
		 * getter for it.
		 */
		private final List<BlockSnapshot> blockSnapshots;

		public EntityMultiPlaceEvent(List<BlockSnapshot> blockSnapshots, BlockState placedAgainst, @Nullable Entity entity) {
			super(blockSnapshots.get(0), placedAgainst, entity);
			this.blockSnapshots = List.copyOf(blockSnapshots);
		}
	}
}
