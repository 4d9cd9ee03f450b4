// Stand-in for Minecraft's GameTestHelper over the stand-in level: relative positions, blocks, a mock player,
// assertions, and the tick-by-tick scheduling a game test runs on until it succeeds, fails or times out.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class GameTestHelper {
	/** Templates are not loaded; every test gets a space this big. */
	public static final int TEMPLATE_SIZE = 16;

	private record Scheduled(long tick, Runnable task) {
	}

	private final ServerLevel level;
	private final BlockPos origin;
	private final List<Scheduled> scheduled = new ArrayList<>();
	private final List<Runnable> eachTick = new ArrayList<>();
	private final List<Runnable> successConditions = new ArrayList<>();
	private long tick;
	private boolean done;
	private Throwable failure;
	private RuntimeException lastConditionFailure;

	public GameTestHelper(ServerLevel level, BlockPos origin) {
		this.level = level;
		this.origin = origin;
	}

	public ServerLevel getLevel() {
		return level;
	}

	public BlockPos absolutePos(BlockPos relative) {
		return origin.offset(relative);
	}

	public AABB getBounds() {
		return new AABB(origin.getX(), origin.getY(), origin.getZ(), origin.getX() + TEMPLATE_SIZE, origin.getY() + TEMPLATE_SIZE, origin.getZ() + TEMPLATE_SIZE);
	}

	public long getTick() {
		return tick;
	}

	public void setBlock(BlockPos pos, Block block) {
		setBlock(pos, block.defaultBlockState());
	}

	public void setBlock(BlockPos pos, BlockState state) {
		level.setBlock(absolutePos(pos), state, 3);
	}

	public BlockState getBlockState(BlockPos pos) {
		return level.getBlockState(absolutePos(pos));
	}

	@SuppressWarnings("unchecked")
	public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
		BlockEntity entity = level.getBlockEntity(absolutePos(pos));
		if (entity == null)
			throw new GameTestAssertException("Missing block entity at " + pos);
		return (T) entity;
	}

	/** A survival player standing at the test's origin, not added to the level, as the game's mock player is. */
	public Player makeMockPlayer(GameType gameType) {
		Player player = new Player(level, gameType);
		player.setPos(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
		return player;
	}

	/** Uses {@code stack} on the {@code direction} face of the block next to {@code pos}, as a player's click does. */
	public void placeAt(Player player, ItemStack stack, BlockPos pos, Direction direction) {
		BlockPos clicked = absolutePos(pos.relative(direction));
		BlockPos target = level.getBlockState(clicked).isAir() ? clicked : clicked.relative(direction);
		if (stack.getItem() instanceof BlockItem blockItem)
			blockItem.place(level, target, player, stack, level.getBlockState(target.relative(direction.getOpposite())));
	}

	public void assertBlockPresent(Block block, BlockPos pos) {
		BlockState state = getBlockState(pos);
		if (!state.is(block))
			throw new GameTestAssertException("Expected " + block + ", got " + state.getBlock() + " at " + pos);
	}

	public void assertTrue(boolean condition, String message) {
		if (!condition)
			throw new GameTestAssertException(message);
	}

	public void assertFalse(boolean condition, String message) {
		assertTrue(!condition, message);
	}

	public <N> void assertValueEqual(N actual, N expected, String name) {
		if (!Objects.equals(actual, expected))
			throw new GameTestAssertException("Expected " + name + " to be " + expected + ", but was " + actual);
	}

	public void fail(String message) {
		throw new GameTestAssertException(message);
	}

	public void succeed() {
		done = true;
	}

	public void succeedWhen(Runnable condition) {
		successConditions.add(condition);
	}

	public void runAtTickTime(long tickTime, Runnable task) {
		scheduled.add(new Scheduled(tickTime, task));
	}

	public void runAfterDelay(long delay, Runnable task) {
		runAtTickTime(tick + delay, task);
	}

	public void onEachTick(Runnable task) {
		eachTick.add(task);
	}

	/**
	 * Runs a test as the game's test ticker does: the body at tick 0, then each tick the level ticks and the test's
	 * scheduled tasks, per-tick tasks and success conditions run, until it succeeds, throws or reaches the timeout.
	 * Returns null on success, else the failure.
	 */
	public Throwable run(TestFunction test) {
		try {
			test.function().accept(this);
			while (!done && tick < test.maxTicks()) {
				level.tick();
				tick++;
				for (Scheduled task : new ArrayList<>(scheduled)) {
					if (!done && task.tick() <= tick) {
						scheduled.remove(task);
						task.task().run();
					}
				}
				for (Runnable task : new ArrayList<>(eachTick)) {
					if (!done)
						task.run();
				}
				for (Runnable condition : new ArrayList<>(successConditions)) {
					if (done)
						break;
					try {
						condition.run();
						done = true;
					} catch (GameTestAssertException e) {
						lastConditionFailure = e;
					}
				}
			}
		} catch (Throwable e) {
			failure = e;
		}
		if (failure == null && !done)
			failure = lastConditionFailure != null ? lastConditionFailure : new GameTestAssertException("Timed out after " + test.maxTicks() + " ticks");
		return failure;
	}
}
