// Stand-in for Minecraft's SoundEvents.
package net.minecraft.sounds;

/**
 * Unregistered here, unlike the game's sound events.
 */
public final class SoundEvents {
	public static final SoundEvent FIRECHARGE_USE = new SoundEvent("item.firecharge.use");
	public static final SoundEvent PLAYER_LEVELUP = new SoundEvent("entity.player.levelup");
	public static final SoundEvent FURNACE_FIRE_CRACKLE = new SoundEvent("block.furnace.fire_crackle");
	public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent("entity.experience_orb.pickup");

	private SoundEvents() {}
}
