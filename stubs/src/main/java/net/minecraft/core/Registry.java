// Stand-in for Minecraft's Registry: ids to values in registration order, with the tags read from data.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * register fills the id-to-value and value-to-id maps and makes one Reference per value; with a
 * default id, get and getKey fall back to it for an unknown id or value, and bindTag merges its
 * values into plain per-tag sets.
 */
public class Registry<T> implements Iterable<T> {
	private final ResourceKey<? extends Registry<T>> key;
	@Nullable
	private final ResourceLocation defaultId;
	private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
	private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
	private final Map<T, Holder.Reference<T>> holders = new IdentityHashMap<>();
	private final Map<ResourceLocation, Set<T>> tags = new LinkedHashMap<>();

	public Registry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId) {
		this.key = key;
		this.defaultId = defaultId;
	}

	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
		if (registry.byId.containsKey(id))
			throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.location());
		registry.byId.put(id, value);
		registry.byValue.put(value, id);
		registry.holders.put(value, new Holder.Reference<>(registry, ResourceKey.create(registry.key, id), value));
		return value;
	}

	public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
		return register(registry, ResourceLocation.parse(id), value);
	}

	public T get(@Nullable ResourceLocation id) {
		T value = id == null ? null : byId.get(id);
		return value != null || defaultId == null ? value : byId.get(defaultId);
	}

	public T get(ResourceKey<T> key) {
		return get(key.location());
	}

	public T getOrThrow(ResourceKey<T> key) {
		T value = byId.get(key.location());
		if (value == null)
			throw new IllegalStateException("Missing key in " + this.key + ": " + key);
		return value;
	}

	public Optional<T> getOptional(ResourceLocation id) {
		return Optional.ofNullable(byId.get(id));
	}

	@Nullable
	public ResourceLocation getKey(T value) {
		ResourceLocation id = byValue.get(value);
		return id != null || defaultId == null ? id : defaultId;
	}

	public boolean containsKey(ResourceLocation id) {
		return byId.containsKey(id);
	}

	public Set<ResourceLocation> keySet() {
		return Collections.unmodifiableSet(byId.keySet());
	}

	public int size() {
		return byId.size();
	}

	/**
	 * A value that was never registered gives null here, where the game wraps it in a direct
	 * holder.
	 */
	public Holder.Reference<T> wrapAsHolder(T value) {
		return holders.get(value);
	}

	public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
		T value = byId.get(key.location());
		if (value == null)
			throw new IllegalStateException("Missing key in " + this.key + ": " + key);
		return holders.get(value);
	}

	/** Stand-in part: the data loader fills the tags. */
	public void bindTag(ResourceLocation tag, Set<T> values) {
		tags.computeIfAbsent(tag, t -> new HashSet<>()).addAll(values);
	}

	public boolean isIn(TagKey<T> tag, T value) {
		Set<T> members = tags.get(tag.location());
		return members != null && members.contains(value);
	}

	public Codec<T> byNameCodec() {
		return ResourceLocation.CODEC.comapFlatMap(id -> {
			T value = byId.get(id);
			return value == null ? DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id) : DataResult.success(value);
		}, this::getKey);
	}

	@Override
	public Iterator<T> iterator() {
		return byId.values().iterator();
	}
}
