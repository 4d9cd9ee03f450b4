// Stand-in for NeoForge's ModConfigSpec, backed by night-config: a tree of ranged values with defaults and comments.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
	private final Config values;
	private final List<ConfigValue<?>> entries;
	private final List<Comment> comments;
	@Nullable
	private CommentedConfig config;

	private record Comment(List<String> path, String text) {
	}

	private ModConfigSpec(Config values, List<ConfigValue<?>> entries, List<Comment> comments) {
		this.values = values;
		this.entries = entries;
		this.comments = comments;
	}

	public boolean isLoaded() {
		return config != null;
	}

	/** The values by their section paths. */
	public UnmodifiableConfig getValues() {
		return values;
	}

	/** Puts the default (and its comment) wherever the config lacks a valid value; returns how many were fixed. */
	public int correct(CommentedConfig target) {
		int fixed = 0;
		for (ConfigValue<?> entry : entries) {
			Object value = target.get(entry.path);
			if (!entry.valid(value)) {
				target.set(entry.path, entry.defaultValue);
				fixed++;
			}
		}
		for (Comment comment : comments)
			target.setComment(comment.path, comment.text);
		return fixed;
	}

	/** Called by the loader once the file is read: values are read from it from now on. */
	public void acceptConfig(@Nullable CommentedConfig config) {
		this.config = config;
	}

	public static class ConfigValue<T> {
		private final ModConfigSpec[] spec;
		private final List<String> path;
		private final T defaultValue;
		private final Class<T> type;
		private final Comparable<T> min;
		private final Comparable<T> max;

		ConfigValue(ModConfigSpec[] spec, List<String> path, T defaultValue, Class<T> type, Comparable<T> min, Comparable<T> max) {
			this.spec = spec;
			this.path = path;
			this.defaultValue = defaultValue;
			this.type = type;
			this.min = min;
			this.max = max;
		}

		private boolean valid(@Nullable Object value) {
			Object converted = convert(value);
			return converted != null && min.compareTo(type.cast(converted)) <= 0 && max.compareTo(type.cast(converted)) >= 0;
		}

		@Nullable
		private Object convert(@Nullable Object value) {
			if (!(value instanceof Number number))
				return null;
			return type == Integer.class ? (Object) number.intValue() : (Object) number.doubleValue();
		}

		public List<String> getPath() {
			return path;
		}

		/**
		 * NeoForge caches the value it reads until the config reloads, but this stub reads the
		 * config on every call and gives the default for a missing, non-number or out-of-range
		 * value.
		 */
		public T get() {
			CommentedConfig config = spec[0] == null ? null : spec[0].config;
			if (config == null)
				throw new IllegalStateException("Cannot get config value before config is loaded.");
			Object value = config.get(path);
			return valid(value) ? type.cast(convert(value)) : defaultValue;
		}
	}

	public static class IntValue extends ConfigValue<Integer> {
		IntValue(ModConfigSpec[] spec, List<String> path, int defaultValue, int min, int max) {
			super(spec, path, defaultValue, Integer.class, min, max);
		}
	}

	public static class DoubleValue extends ConfigValue<Double> {
		DoubleValue(ModConfigSpec[] spec, List<String> path, double defaultValue, double min, double max) {
			super(spec, path, defaultValue, Double.class, min, max);
		}
	}

	public static class Builder {
		private final ModConfigSpec[] spec = new ModConfigSpec[1];
		private final Config values = Config.inMemory();
		private final List<ConfigValue<?>> entries = new ArrayList<>();
		private final List<Comment> comments = new ArrayList<>();
		private final List<String> current = new ArrayList<>();
		@Nullable
		private String pendingComment;

		public Builder comment(String... lines) {
			this.pendingComment = String.join("\n", lines);
			return this;
		}

		public Builder push(String section) {
			current.add(section);
			takeComment(List.copyOf(current));
			return this;
		}

		public Builder pop() {
			current.remove(current.size() - 1);
			return this;
		}

		private void takeComment(List<String> path) {
			if (pendingComment != null)
				comments.add(new Comment(path, pendingComment));
			pendingComment = null;
		}

		private <V extends ConfigValue<?>> V define(String name, V value) {
			takeComment(value.getPath());
			values.set(value.getPath(), value);
			entries.add(value);
			return value;
		}

		private List<String> path(String name) {
			List<String> path = new ArrayList<>(current);
			path.add(name);
			return List.copyOf(path);
		}

		public IntValue defineInRange(String name, int defaultValue, int min, int max) {
			return define(name, new IntValue(spec, path(name), defaultValue, min, max));
		}

		public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
			return define(name, new DoubleValue(spec, path(name), defaultValue, min, max));
		}

		public ModConfigSpec build() {
			spec[0] = new ModConfigSpec(values, List.copyOf(entries), List.copyOf(comments));
			return spec[0];
		}
	}
}
