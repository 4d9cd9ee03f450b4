package com.vallevan.colossalfurnace.block;

import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.menu.ColossalFurnaceMenu;

import javax.annotation.Nullable;

import net.commoble.jumbofurnace.jumbo_furnace.JumboFurnaceBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * One block state of the formed furnace. All 216 positions are this block; the block's position
 * inside the formed 6x6x6 cube is its blockstate. Only the core carries the block entity and does
 * the simulation; every block routes item/fluid handler and comparator access to the core. When
 * any block of the cube breaks, {@link #dismantle} breaks the rest.
 */
public class ColossalFurnaceBlock extends Block implements EntityBlock {

	/**
	 * Local coordinates 0..5 match ColossalStructure.SIZE of 6; together with FACING and LIT that
	 * makes 6*6*6*4*2 = 1728 states.
	 */
	public static final IntegerProperty X = IntegerProperty.create("x", 0, ColossalStructure.MAX);
	public static final IntegerProperty Y = IntegerProperty.create("y", 0, ColossalStructure.MAX);
	public static final IntegerProperty Z = IntegerProperty.create("z", 0, ColossalStructure.MAX);
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
	public static final BooleanProperty LIT = BlockStateProperties.LIT;

	public ColossalFurnaceBlock(BlockBehaviour.Properties properties) {
		super(properties);
		this.registerDefaultState(this.stateDefinition.any()
				.setValue(X, 0).setValue(Y, 0).setValue(Z, 0)
				.setValue(FACING, Direction.NORTH).setValue(LIT, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(X, Y, Z, FACING, LIT);
	}

	@Override
	@Nullable
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Only the core (the cube's center block) carries the block entity; the 215 shells stay inert
		return ColossalStructure.isCore(state) ? new ColossalFurnaceCoreBlockEntity(pos, state) : null;
	}

	@Override
	@Nullable
	@SuppressWarnings("unchecked")
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// Only the server ticks, and only the core's block entity type; shell blocks never have a
		// block entity.
		return !level.isClientSide && type == ModContent.CORE_BLOCK_ENTITY.get()
				? (l, pos, s, be) -> ((ColossalFurnaceCoreBlockEntity) be).tick()
				: null;
	}

	/** The core block entity for any of this cube's blocks. */
	@Nullable
	public static ColossalFurnaceCoreBlockEntity getCore(LevelReader level, BlockPos pos, BlockState state) {
		// Null when the state isn't a formed block, or when no core block entity stands at the
		// computed core position.
		if (!(state.getBlock() instanceof ColossalFurnaceBlock)) {
			return null;
		}
		return level.getBlockEntity(ColossalStructure.corePos(state, pos)) instanceof ColossalFurnaceCoreBlockEntity core ? core : null;
	}

	/** Block-level item handler lookup; null unless the state is a formed furnace block with a core. */
	@Nullable
	public static IItemHandler getItemHandler(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
		ColossalFurnaceCoreBlockEntity core = getCore(level, pos, state);
		return core == null ? null : core.getItemHandler(side);
	}

	/** Block-level fluid handler lookup. */
	@Nullable
	public static IFluidHandler getFluidHandler(Level level, BlockPos pos, BlockState state) {
		ColossalFurnaceCoreBlockEntity core = getCore(level, pos, state);
		return core == null ? null : core.fluids;
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
		super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
		if (level.isClientSide) {
			return;
		}
		// neighbors inside the cube are the cube itself
		if (ColossalStructure.contains(ColossalStructure.minCorner(state, pos), neighborPos)) {
			return;
		}
		// a block next to the cube changed: the core rechecks its lava sources
		ColossalFurnaceCoreBlockEntity core = getCore(level, pos, state);
		if (core != null) {
			core.lavaSourcesChanged();
		}
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		ColossalFurnaceCoreBlockEntity core = getCore(level, pos, state);
		if (core == null) {
			return InteractionResult.PASS;
		}
		if (player instanceof ServerPlayer serverPlayer) {
			serverPlayer.openMenu(ColossalFurnaceMenu.serverMenuProvider(core, pos));
		}
		// Both sides report success so the client swings, but only the server opens the menu.
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
		// Changes between this block's own states, such as LIT toggling, neither spill nor
		// dismantle.
		if (!state.is(newState.getBlock())) {
			// Contents spill before super.onRemove, while the core block entity still exists.
			if (level.getBlockEntity(pos) instanceof ColossalFurnaceCoreBlockEntity core) {
				core.spillContents();
			}
			// Each destroyBlock below re-enters onRemove; the dismantling flag stops those calls
			// from starting 215 nested dismantles.
			if (!isMoving && !dismantling && !level.isClientSide) {
				// one of the 216 broke: the rest of the cube is broken too
				dismantle(level, ColossalStructure.minCorner(state, pos), pos);
			}
		}
		super.onRemove(state, level, pos, newState, isMoving);
	}

	/**
	 * Static, so it is shared by every level and block instance for the duration of one dismantle.
	 */
	private static boolean dismantling = false;

	private void dismantle(Level level, BlockPos min, BlockPos alreadyRemoved) {
		dismantling = true;
		try {
			for (BlockPos p : ColossalStructure.positions(min)) {
				// Positions already replaced by something else are left alone; destroyBlock with
				// true drops items.
				if (!p.equals(alreadyRemoved) && level.getBlockState(p).is(this)) {
					level.destroyBlock(p, true);
				}
			}
		} finally {
			// Cleared in finally so a failing destroyBlock cannot leave dismantling stuck on.
			dismantling = false;
		}
	}

	/** Creative / pick-block: always the template block, never a mid-cube piece. */
	@Override
	public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
		return new ItemStack(ModContent.FURNACE_BLOCK_ITEM.get());
	}

	@Override
	protected boolean hasAnalogOutputSignal(BlockState state) {
		return true;
	}

	@Override
	protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
		ColossalFurnaceCoreBlockEntity core = getCore(level, pos, state);
		if (core == null) {
			return 0;
		}
		int y = state.getValue(Y);
		// The comparator reads by layer: y 4-5 input, y 2-3 fuel, y 0-1 output.
		IItemHandler handler = y >= 4 ? core.inputView : y >= 2 ? core.fuelView : core.outputView;
		return JumboFurnaceBlock.calcRedstoneFromItemHandler(handler);
	}

	@Override
	public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rand) {
		// On the front face, fire/smoke pours from the opening below the furnaces (y 0-1, x/z 1-4)
		if (!state.getValue(LIT) || !ColossalStructure.isOnFrontFace(state)) {
			return;
		}
		int y = state.getValue(Y);
		Direction facing = state.getValue(FACING);
		// "across" is the horizontal coordinate running along the front face: Z when the cube
		// faces east or west, X otherwise.
		int across = facing.getAxis() == Direction.Axis.X ? state.getValue(Z) : state.getValue(X);
		if (y > 1 || across < 1 || across > 4) {
			return;
		}
		double x = pos.getX() + 0.5d;
		double y2 = pos.getY();
		double z = pos.getZ() + 0.5d;
		if (rand.nextDouble() < 0.025d) {
			level.playLocalSound(x, y2, z, SoundEvents.FURNACE_FIRE_CRACKLE, SoundSource.BLOCKS, 1.0f, 1.0f, false);
		}
		double sideways = rand.nextDouble() * 0.6d - 0.3d;
		// 0.52 puts particles just past the block's front surface (0.5 plus 0.02); sideways spread
		// is -0.3 to 0.3.
		double xOff = facing.getAxis() == Direction.Axis.X ? facing.getStepX() * 0.52d : sideways;
		double zOff = facing.getAxis() == Direction.Axis.Z ? facing.getStepZ() * 0.52d : sideways;
		// Height within the block is 0 to 9/16.
		double yOff = rand.nextDouble() * 9.0d / 16.0d;
		level.addParticle(ParticleTypes.SMOKE, x + xOff, y2 + yOff, z + zOff, 0.0d, 0.0d, 0.0d);
		level.addParticle(ParticleTypes.FLAME, x + xOff, y2 + yOff, z + zOff, 0.0d, 0.0d, 0.0d);
	}
}
