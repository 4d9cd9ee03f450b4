// Stand-in for Minecraft's MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
	@Nullable
	private final String text;
	@Nullable
	private final String key;
	private final Object[] args;
	private final List<ChatFormatting> style = new ArrayList<>();
	private final List<Component> siblings = new ArrayList<>();

	MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
		this.text = text;
		this.key = key;
		this.args = args;
	}

	@Nullable
	public String getKey() {
		return key;
	}

	/**
	 * Formats are appended to a plain list in order, so a second color sits beside the first,
	 * where the game's Style lets a later color replace an earlier one.
	 */
	public MutableComponent withStyle(ChatFormatting... formats) {
		style.addAll(Arrays.asList(formats));
		return this;
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent append(String sibling) {
		return append(Component.literal(sibling));
	}

	@Override
	public List<ChatFormatting> getStyle() {
		return style;
	}

	@Override
	public List<Component> getSiblings() {
		return siblings;
	}

	@Override
	public String getString() {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			sb.append(text);
		} else {
			String format = Language.getOrDefault(key, key);
			Object[] shown = new Object[args.length];
			for (int i = 0; i < args.length; i++)
				shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
			try {
				sb.append(String.format(format, shown));
			} catch (IllegalFormatException e) {
				sb.append(format);
			}
		}
		siblings.forEach(s -> sb.append(s.getString()));
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MutableComponent c && java.util.Objects.equals(c.text, text) && java.util.Objects.equals(c.key, key)
				&& Arrays.equals(c.args, args) && c.siblings.equals(siblings) && c.style.equals(style);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(text, key, Arrays.hashCode(args), siblings);
	}

	@Override
	public String toString() {
		return getString();
	}
}
