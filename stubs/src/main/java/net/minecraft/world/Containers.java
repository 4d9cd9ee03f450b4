// Stand-in for Minecraft's Containers: drops stacks into the level as item entities.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
	private Containers() {}

	/** As the game does, a stack is split into random pieces of 10 to 30 items, each an item entity. */
	public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
		while (!stack.isEmpty()) {
			ItemEntity entity = new ItemEntity(level, x, y, z, stack.split(level.random.nextInt(21) + 10));
			level.addFreshEntity(entity);
		}
	}
}
