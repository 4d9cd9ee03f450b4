// Stand-in for Minecraft's ExperienceOrb: XP points lying in the level, split into orbs as the game does.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
	private static final int[] SIZES = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
	private final int value;
	/** How many orbs of this value have merged into this one. */
	private int count = 1;

	public ExperienceOrb(Level level, double x, double y, double z, int value) {
		super(EntityType.EXPERIENCE_ORB, level);
		setPos(x, y, z);
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static int getExperienceValue(int amount) {
		for (int size : SIZES) {
			if (amount >= size)
				return size;
		}
		return 1;
	}

	/** As the game does, an orb of the same value next to the spot takes the new one in. */
	private static boolean tryMergeToExisting(ServerLevel level, Vec3 pos, int value) {
		AABB box = new AABB(pos.x() - 0.5, pos.y() - 0.5, pos.z() - 0.5, pos.x() + 0.5, pos.y() + 0.5, pos.z() + 0.5);
		for (ExperienceOrb orb : level.getEntities(EntityType.EXPERIENCE_ORB, box, orb -> orb.value == value)) {
			orb.count++;
			return true;
		}
		return false;
	}

	public static void award(ServerLevel level, Vec3 pos, int amount) {
		while (amount > 0) {
			int value = getExperienceValue(amount);
			amount -= value;
			if (!tryMergeToExisting(level, pos, value))
				level.addFreshEntity(new ExperienceOrb(level, pos.x(), pos.y(), pos.z(), value));
		}
	}
}
