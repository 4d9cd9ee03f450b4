package com.vallevan.colossalfurnace;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import com.vallevan.colossalfurnace.gametest.XpTankGameTests;

/** The XP tank game tests with XP Works present; a JVM of its own, since the mod looks XP Works up once. */
class XpWorksGameTests {
	@TestFactory
	Stream<DynamicTest> gameTestsWithXpWorks() {
		return StandInGameTests.dynamicTests(List.of(XpTankGameTests.class), true);
	}
}
