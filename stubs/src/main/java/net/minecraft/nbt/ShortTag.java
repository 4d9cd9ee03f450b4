// Stand-in for Minecraft's ShortTag.
package net.minecraft.nbt;

/**
 * valueOf always builds a new tag, where the game caches small values.
 */
public final class ShortTag extends NumericTag {
	private ShortTag(short value) {
		super(TAG_SHORT, value);
	}

	public static ShortTag valueOf(short value) {
		return new ShortTag(value);
	}
}
