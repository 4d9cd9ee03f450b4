// Stand-in for Minecraft's SNBT parser (TagParser): compounds, lists, quoted and bare strings, numbers with type suffixes.
package net.minecraft.nbt;

public class TagParser {
	private final String text;
	private int pos;

	private TagParser(String text) {
		this.text = text;
	}

	/**
	 * Failures throw IllegalArgumentException that carries the offset, where the game's parser
	 * throws CommandSyntaxException.
	 */
	public static CompoundTag parseTag(String text) throws IllegalArgumentException {
		TagParser parser = new TagParser(text);
		Tag tag = parser.value();
		parser.skip();
		if (!(tag instanceof CompoundTag compound) || parser.pos != text.length())
			throw parser.error("Expected a compound");
		return compound;
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException(message + " at: " + pos);
	}

	private void skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private char peek() {
		skip();
		if (pos >= text.length())
			throw error("Unexpected end");
		return text.charAt(pos);
	}

	private void expect(char c) {
		if (peek() != c)
			throw error("Expected '" + c + "'");
		pos++;
	}

	private Tag value() {
		char c = peek();
		if (c == '{')
			return compound();
		if (c == '[')
			return list();
		if (c == '"' || c == '\'')
			return StringTag.valueOf(quoted());
		return scalar(bare());
	}

	private CompoundTag compound() {
		expect('{');
		CompoundTag tag = new CompoundTag();
		if (peek() == '}') {
			pos++;
			return tag;
		}
		while (true) {
			char c = peek();
			String key = c == '"' || c == '\'' ? quoted() : bare();
			expect(':');
			tag.put(key, value());
			if (peek() == ',') {
				pos++;
				continue;
			}
			expect('}');
			return tag;
		}
	}

	private ListTag list() {
		expect('[');
		ListTag list = new ListTag();
		if (peek() == ']') {
			pos++;
			return list;
		}
		while (true) {
			list.add(value());
			if (peek() == ',') {
				pos++;
				continue;
			}
			expect(']');
			return list;
		}
	}

	private String quoted() {
		char quote = text.charAt(pos++);
		StringBuilder sb = new StringBuilder();
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == '\\')
				sb.append(text.charAt(pos++));
			else if (c == quote)
				return sb.toString();
			else
				sb.append(c);
		}
		throw error("Unterminated string");
	}

	private String bare() {
		skip();
		int start = pos;
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_-.+".indexOf(text.charAt(pos)) >= 0))
			pos++;
		if (start == pos)
			throw error("Expected a value");
		return text.substring(start, pos);
	}

	private static Tag scalar(String s) {
		if (s.equals("true"))
			return ByteTag.valueOf((byte) 1);
		if (s.equals("false"))
			return ByteTag.valueOf((byte) 0);
		try {
			char last = Character.toLowerCase(s.charAt(s.length() - 1));
			String body = s.substring(0, s.length() - 1);
			switch (last) {
				case 'b': return ByteTag.valueOf(Byte.parseByte(body));
				case 's': return ShortTag.valueOf(Short.parseShort(body));
				case 'l': return LongTag.valueOf(Long.parseLong(body));
				case 'f': return FloatTag.valueOf(Float.parseFloat(body));
				case 'd': return DoubleTag.valueOf(Double.parseDouble(body));
				default:
					if (s.matches("[-+]?\\d+"))
						return IntTag.valueOf(Integer.parseInt(s));
					if (s.matches("[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?"))
						return DoubleTag.valueOf(Double.parseDouble(s));
			}
		} catch (NumberFormatException ignored) {
			// not a number: a bare string
		}
		return StringTag.valueOf(s);
	}
}
