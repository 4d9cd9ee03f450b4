// Stand-in for Minecraft's Level: stores block states, block entities and entities, and ticks block entities,
// calling the block callbacks (onRemove, newBlockEntity, neighborChanged) where the game does.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTables;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

	public final boolean isClientSide;
	/**
	 * Seeded with 0, so every run draws the same numbers; the game's level random has no fixed
	 * seed.
	 */
	public final RandomSource random = RandomSource.create(0);
	private final RecipeManager recipeManager;
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
	private final Map<BlockPos, Runnable> tickers = new LinkedHashMap<>();
	private final List<Entity> entities = new ArrayList<>();
	private long gameTime;

	protected Level(boolean isClientSide, RecipeManager recipeManager) {
		this.isClientSide = isClientSide;
		this.recipeManager = recipeManager;
	}

	@Override
	public boolean isClientSide() {
		return isClientSide;
	}

	public ResourceKey<Level> dimension() {
		return OVERWORLD;
	}

	public RegistryAccess registryAccess() {
		return RegistryAccess.BUILT_IN;
	}

	public FeatureFlagSet enabledFeatures() {
		return FeatureFlags.VANILLA_SET;
	}

	public RecipeManager getRecipeManager() {
		return recipeManager;
	}

	public long getGameTime() {
		return gameTime;
	}

	/** One game tick: time moves on, every ticking block entity ticks, then the entities. */
	public void tick() {
		gameTime++;
		for (Runnable ticker : new ArrayList<>(tickers.values()))
			ticker.run();
		getAllEntities().forEach(Entity::tick);
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	/**
	 * As the game's chunk does: the new state is stored first, then the old block's onRemove runs (on the server),
	 * the block entity is created or kept, and with flag 1 the neighbours hear of the change.
	 */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		pos = pos.immutable();
		BlockState old = getBlockState(pos);
		if (old == state)
			return false;
		if (state.isAir())
			blocks.remove(pos);
		else
			blocks.put(pos, state);
		// Only flags 1 and 64 are read; flag 2's client update and the game's shape updates have
		// no counterpart here.
		boolean moved = (flags & 64) != 0;
		if (!isClientSide)
			old.onRemove(this, pos, state, moved);
		else if (!old.is(state.getBlock()) && old.hasBlockEntity())
			removeBlockEntity(pos);
		if (getBlockState(pos) != state)
			return true;
		if (state.getBlock() instanceof EntityBlock entityBlock) {
			BlockEntity existing = blockEntities.get(pos);
			if (existing == null || !existing.getType().isValid(state)) {
				BlockEntity created = entityBlock.newBlockEntity(pos, state);
				if (created != null)
					setBlockEntity(created);
			} else {
				existing.setBlockState(state);
			}
		}
		// Neighbours hear of the change on the client as well; the game notifies them only on the
		// server.
		if ((flags & 1) != 0) {
			for (Direction direction : Direction.values()) {
				BlockPos neighbor = pos.relative(direction);
				getBlockState(neighbor).handleNeighborChanged(this, neighbor, state.getBlock(), pos, moved);
			}
		}
		return true;
	}

	/** Breaks the block; with {@code drop} its loot table's items fall as item entities first, as in the game. */
	public boolean destroyBlock(BlockPos pos, boolean drop) {
		BlockState state = getBlockState(pos);
		if (state.isAir())
			return false;
		if (drop && !isClientSide) {
			for (ItemStack stack : LootTables.drops(state.getBlock().getLootTable()))
				Containers.dropItemStack(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
		}
		// Always leaves air; the game leaves the block's fluid in its place, so a waterlogged
		// block becomes water.
		return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
	}

	@Override
	@Nullable
	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void setBlockEntity(BlockEntity blockEntity) {
		BlockPos pos = blockEntity.getBlockPos();
		BlockEntity old = blockEntities.put(pos, blockEntity);
		if (old != null && old != blockEntity)
			old.setRemoved();
		blockEntity.setLevel(this);
		blockEntity.clearRemoved();
		tickers.remove(pos);
		BlockState state = blockEntity.getBlockState();
		if (state.getBlock() instanceof EntityBlock entityBlock) {
			BlockEntityTicker ticker = entityBlock.getTicker(this, state, blockEntity.getType());
			if (ticker != null)
				tickers.put(pos, () -> {
					if (!blockEntity.isRemoved())
						ticker.tick(this, pos, blockEntity.getBlockState(), blockEntity);
				});
		}
	}

	public void removeBlockEntity(BlockPos pos) {
		BlockEntity removed = blockEntities.remove(pos);
		tickers.remove(pos);
		if (removed != null)
			removed.setRemoved();
	}

	/**
	 * Does nothing here; the game marks the chunk as needing a save.
	 */
	public void blockEntityChanged(BlockPos pos) {
	}

	/** Comparators are the game's own blocks and are not rebuilt, so there is no one to tell. */
	public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
	}

	@Nullable
	public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
		return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
	}

	/** Capability lookups are never cached here, so there is nothing to forget. */
	public void invalidateCapabilities(BlockPos pos) {
	}

	public boolean addFreshEntity(Entity entity) {
		// Accepts even an entity already added; the game's server refuses a duplicate UUID and
		// returns false.
		entities.add(entity);
		return true;
	}

	public List<Entity> getAllEntities() {
		entities.removeIf(Entity::isRemoved);
		return List.copyOf(entities);
	}

	public <T extends Entity> List<T> getEntities(EntityType<T> type, AABB box, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity entity : getAllEntities()) {
			T typed = type.tryCast(entity);
			// An entity counts only if its position lies in the box; the game tests whether its
			// bounding box meets the box.
			if (typed != null && box.contains(entity.position()) && filter.test(typed))
				found.add(typed);
		}
		return found;
	}

	public List<Player> players() {
		List<Player> players = new ArrayList<>();
		for (Entity entity : getAllEntities()) {
			if (entity instanceof Player player)
				players.add(player);
		}
		return players;
	}

	@Nullable
	public Player getNearestPlayer(double x, double y, double z, double maxDistance, @Nullable Predicate<Entity> filter) {
		Player nearest = null;
		double best = -1;
		for (Player player : players()) {
			if (filter != null && !filter.test(player))
				continue;
			double distance = player.distanceToSqr(x, y, z);
			if ((maxDistance < 0 || distance < maxDistance * maxDistance) && (best < 0 || distance < best)) {
				best = distance;
				nearest = player;
			}
		}
		return nearest;
	}

	/** Sounds and particles are for the renderer and speakers, which are not rebuilt. */
	public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
	}

	public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
	}

	public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
	}
}
