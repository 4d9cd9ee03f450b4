// Stand-in for Minecraft's NbtOps: the codec layer's view of NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
	public static final NbtOps INSTANCE = new NbtOps();

	protected NbtOps() {}

	/**
	 * Gives an empty compound here, where the game's NbtOps gives EndTag.INSTANCE.
	 */
	@Override
	public Tag empty() {
		return new CompoundTag();
	}

	/**
	 * Keeps the boxed type, so a Byte becomes a byte tag, where the game's createNumeric always
	 * makes a DoubleTag.
	 */
	@Override
	public Tag createNumeric(Number number) {
		if (number instanceof Byte b)
			return ByteTag.valueOf(b);
		if (number instanceof Short s)
			return ShortTag.valueOf(s);
		if (number instanceof Long l)
			return LongTag.valueOf(l);
		if (number instanceof Float f)
			return FloatTag.valueOf(f);
		if (number instanceof Double d)
			return DoubleTag.valueOf(d);
		return IntTag.valueOf(number.intValue());
	}

	@Override
	public Tag createString(String value) {
		return StringTag.valueOf(value);
	}

	@Override
	public Tag createList(Stream<Tag> input) {
		ListTag list = new ListTag();
		input.forEach(list::add);
		return list;
	}

	@Override
	public Tag createMap(Map<String, Tag> map) {
		CompoundTag tag = new CompoundTag();
		map.forEach(tag::put);
		return tag;
	}

	@Override
	public DataResult<Number> getNumberValue(Tag input) {
		return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<String> getStringValue(Tag input) {
		return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public DataResult<Stream<Tag>> getStream(Tag input) {
		return input instanceof ListTag l ? DataResult.success(l.stream()) : DataResult.error(() -> "Not a list: " + input);
	}

	@Override
	public DataResult<Map<String, Tag>> getMapValues(Tag input) {
		if (!(input instanceof CompoundTag c))
			return DataResult.error(() -> "Not a map: " + input);
		Map<String, Tag> map = new LinkedHashMap<>();
		for (String key : c.getAllKeys())
			map.put(key, c.get(key));
		return DataResult.success(map);
	}
}
