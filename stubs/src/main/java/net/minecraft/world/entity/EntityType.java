// Stand-in for Minecraft's EntityType: the entity kinds the mod's code reads.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public final class EntityType<T extends Entity> {
	public static final EntityType<ItemEntity> ITEM = new EntityType<>(ItemEntity.class);
	public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = new EntityType<>(ExperienceOrb.class);
	public static final EntityType<Player> PLAYER = new EntityType<>(Player.class);

	private final Class<T> baseClass;

	private EntityType(Class<T> baseClass) {
		this.baseClass = baseClass;
	}

	/** The entity as this type, or null when it is of another type. */
	public T tryCast(Entity entity) {
		return entity.getType() == this ? baseClass.cast(entity) : null;
	}
}
