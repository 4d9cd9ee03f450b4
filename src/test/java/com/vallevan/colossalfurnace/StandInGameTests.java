/*
 * Gathers the mod's game tests by reflection from the holder classes and drops those named in
 * LEFT_OUT. It runs each as its own JUnit dynamic test. functions turns @GameTest methods into
 * TestFunctions and adds whatever @GameTestGenerator methods return. dynamicTests runs each one
 * through a GameTestHelper on a new level at (0, 64, 0). The xpWorks flag passes through to
 * TestGame, and XpWorksGameTests reuses dynamicTests with true for the XP tank tests alone.
 */
package com.vallevan.colossalfurnace;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import com.vallevan.colossalfurnace.gametest.ColossalFurnaceGameTests;
import com.vallevan.colossalfurnace.gametest.GuidebookGameTests;
import com.vallevan.colossalfurnace.gametest.LavaGameTests;
import com.vallevan.colossalfurnace.gametest.MekanismGameTests;
import com.vallevan.colossalfurnace.gametest.SaveGameTests;
import com.vallevan.colossalfurnace.gametest.ScrollMenuGameTests;
import com.vallevan.colossalfurnace.gametest.Tier20GameTests;
import com.vallevan.colossalfurnace.gametest.XpTankGameTests;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestGenerator;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestFunction;

/** Runs the mod's own game tests on the stand-in level, one JUnit test each, without XP Works. */
class StandInGameTests {
	/**
	 * Scanned in list order. Within one class, getDeclaredMethods gives no fixed order, so no game
	 * test may depend on another having run first.
	 */
	static final List<Class<?>> HOLDERS = List.of(ColossalFurnaceGameTests.class, GuidebookGameTests.class, LavaGameTests.class,
			MekanismGameTests.class, SaveGameTests.class, ScrollMenuGameTests.class, Tier20GameTests.class, XpTankGameTests.class);

	/**
	 * One reason string shared by several LEFT_OUT entries. Map.ofEntries throws at class load if
	 * two entries share a key.
	 */
	private static final String JUMBO = "needs Jumbo Furnace's own furnace and its tick";
	private static final String CRAFTING = "needs the game's crafting-grid matching";
	private static final String CLICKS = "needs the game's click handling (menu.clicked)";

	/** Game tests that need what the stand-in doesn't rebuild, by name, with the reason (the README lists them). */
	static final Map<String, String> LEFT_OUT = Map.ofEntries(
			Map.entry("jumbo_furnace_with_mold_makes_fragment", JUMBO),
			Map.entry("jumbo_furnace_without_mold_is_stock", JUMBO),
			Map.entry("tier2_upgrade_in_a_jumbo_furnace", JUMBO),
			Map.entry("tier2_upgrade_needs_the_mold", JUMBO),
			Map.entry("eight_fragments_make_eight_blocks", CRAFTING),
			Map.entry("fragment_mold_recipe", CRAFTING),
			Map.entry("unfinished_tier4_recipe", CRAFTING),
			Map.entry("unfinished_tier5_recipe", CRAFTING),
			Map.entry("double_click_never_touches_frozen_slots", CLICKS),
			Map.entry("clicks_on_frozen_slots_do_nothing", CLICKS),
			Map.entry("tier5_is_locked_by_any_bonus_upgrade", CLICKS),
			Map.entry("hoppers_work_on_every_face", "hoppers' own item transfer is not rebuilt"),
			Map.entry("pistons_cannot_move_it", "the piston's own mechanics are not rebuilt"),
			Map.entry("guidebook_is_valid", "needs the guide library's own book validator"),
			Map.entry("no_xpworks_behaves_like_1_1_0", "expects no fluid capability without XP Works, which the lava intake (LavaGameTests) needs"));

	@TestFactory
	Stream<DynamicTest> gameTests() {
		// Runs without the xpworks flag; only the first TestGame.get call in a JVM decides that
		// flag.
		return dynamicTests(HOLDERS, false);
	}

	static Stream<DynamicTest> dynamicTests(List<Class<?>> holders, boolean xpWorks) {
		TestGame.get(xpWorks);
		// Filtered by testName. For @GameTest methods that is the method name lower-cased in
		// functions, so a LEFT_OUT key must use that lower-case form to match.
		return functions(holders).stream()
				.filter(test -> !LEFT_OUT.containsKey(test.testName()))
				.map(test -> DynamicTest.dynamicTest(test.testName(), () -> {
					// A new level from TestGame.level for every test, so blocks one test placed
					// don't carry into the next.
					GameTestHelper helper = new GameTestHelper(TestGame.level(xpWorks), new BlockPos(0, 64, 0));
					// run hands back the failure as a Throwable instead of throwing it. It is
					// printed for its stack trace and then asserted null, so JUnit marks the test
					// failed with its name.
					Throwable failure = helper.run(test);
					if (failure != null)
						failure.printStackTrace();
					assertNull(failure, () -> test.testName() + " failed: " + failure);
				}));
	}

	/** The @GameTest methods and what the @GameTestGenerator methods return, as the game collects them. */
	@SuppressWarnings("unchecked")
	static List<TestFunction> functions(List<Class<?>> holders) {
		// Each TestFunction takes the annotation's batch, template, timeout, setup ticks and
		// required flag. A method with both annotations is taken as a @GameTest only.
		List<TestFunction> tests = new ArrayList<>();
		for (Class<?> holder : holders) {
			for (Method method : holder.getDeclaredMethods()) {
				// Instance methods are skipped whatever their annotations, since both paths below
				// call the method with a null target.
				if (!Modifier.isStatic(method.getModifiers()))
					continue;
				try {
					// Lets private static test methods be called.
					method.setAccessible(true);
					GameTest annotation = method.getAnnotation(GameTest.class);
					if (annotation != null) {
						tests.add(new TestFunction(annotation.batch(), method.getName().toLowerCase(), annotation.template(),
								annotation.timeoutTicks(), annotation.setupTicks(), annotation.required(), helper -> invoke(method, helper)));
					} else if (method.isAnnotationPresent(GameTestGenerator.class)) {
						// A generator is called with no arguments. Its collection is added as it
						// stands, without checking that the elements really are TestFunctions.
						tests.addAll((Collection<TestFunction>) method.invoke(null));
					}
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return tests;
	}

	/**
	 * Unwraps the reflective call so a RuntimeException thrown by the test surfaces as itself.
	 * Checked exceptions and Errors such as AssertionError are wrapped in IllegalStateException
	 * instead.
	 */
	private static void invoke(Method method, GameTestHelper helper) {
		try {
			method.invoke(null, helper);
		} catch (java.lang.reflect.InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException runtime)
				throw runtime;
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
