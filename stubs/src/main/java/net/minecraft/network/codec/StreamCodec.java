// Stand-in for Minecraft's StreamCodec: the network form of a value. Networking is not rebuilt, so it only names the codec.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
}
