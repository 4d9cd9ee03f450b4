// Stand-in for Minecraft's Component: literal or translated text whose string comes from the lang files.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.ChatFormatting;

public interface Component extends FormattedText {

	List<ChatFormatting> getStyle();

	List<Component> getSiblings();

	static MutableComponent literal(String text) {
		return new MutableComponent(text, null, new Object[0]);
	}

	static MutableComponent empty() {
		return literal("");
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(null, key, args);
	}

	default MutableComponent copy() {
		MutableComponent copy = literal(getString());
		getStyle().forEach(copy::withStyle);
		return copy;
	}
}
