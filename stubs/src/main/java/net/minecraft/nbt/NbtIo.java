// Stand-in for Minecraft's NbtIo: writes a compound in the game's binary NBT layout.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
	private NbtIo() {}

	public static void write(CompoundTag tag, DataOutput out) throws IOException {
		out.writeByte(tag.getId());
		out.writeUTF("");
		tag.write(out);
	}
}
