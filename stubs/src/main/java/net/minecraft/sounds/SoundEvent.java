// Stand-in for Minecraft's SoundEvent: sound is not played, so it only names the event.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
