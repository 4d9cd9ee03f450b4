// Stand-in for Minecraft's RegistryOps: dynamic ops that also carry the registry lookup.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;

public class RegistryOps<T> implements DynamicOps<T> {
	private final DynamicOps<T> delegate;
	/**
	 * This stub stores the lookup but never reads it, while Minecraft's RegistryOps hands it to
	 * registry-aware codecs through methods such as getter and owner.
	 */
	private final HolderLookup.Provider lookup;

	private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
		this.delegate = delegate;
		this.lookup = lookup;
	}

	public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
		return new RegistryOps<>(delegate, lookup);
	}

	@Override
	public T empty() {
		return delegate.empty();
	}

	@Override
	public T createNumeric(Number number) {
		return delegate.createNumeric(number);
	}

	@Override
	public T createBoolean(boolean value) {
		return delegate.createBoolean(value);
	}

	@Override
	public T createString(String value) {
		return delegate.createString(value);
	}

	@Override
	public T createList(Stream<T> input) {
		return delegate.createList(input);
	}

	@Override
	public T createMap(Map<String, T> map) {
		return delegate.createMap(map);
	}

	@Override
	public DataResult<Number> getNumberValue(T input) {
		return delegate.getNumberValue(input);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(T input) {
		return delegate.getBooleanValue(input);
	}

	@Override
	public DataResult<String> getStringValue(T input) {
		return delegate.getStringValue(input);
	}

	@Override
	public DataResult<Stream<T>> getStream(T input) {
		return delegate.getStream(input);
	}

	@Override
	public DataResult<Map<String, T>> getMapValues(T input) {
		return delegate.getMapValues(input);
	}
}
