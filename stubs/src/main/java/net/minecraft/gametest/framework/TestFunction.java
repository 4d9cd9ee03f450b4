// Stand-in for Minecraft's TestFunction: one game test, by name, with its timeout and body.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

public record TestFunction(String batchName, String testName, String structureName, int maxTicks, long setupTicks,
		boolean required, Consumer<GameTestHelper> function) {
}
