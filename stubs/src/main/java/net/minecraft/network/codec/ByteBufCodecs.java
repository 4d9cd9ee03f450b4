// Stand-in for Minecraft's ByteBufCodecs.
package net.minecraft.network.codec;

public interface ByteBufCodecs {
	StreamCodec<Object, Integer> VAR_INT = new StreamCodec<>() {
	};
}
