// Stand-in for DataFixerUpper's MapCodec: encodes a value as fields of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
	/**
	 * Decodes from a map with string keys, unlike DataFixerUpper, where decode takes a MapLike of
	 * the ops' own values; encode below likewise returns an error string, not a RecordBuilder.
	 */
	public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

	/** Writes the fields into {@code out}; returns null on success or the error message. */
	public abstract <T> String encode(A input, DynamicOps<T> ops, Map<String, T> out);

	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return RecordCodecBuilder.of(getter, this);
	}

	public MapCodec<A> fieldOf(String name) {
		return codec().fieldOf(name);
	}

	/** Decodes to {@code fallback} when the field is missing or bad; always encodes. */
	public MapCodec<A> orElse(A fallback) {
		MapCodec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				DataResult<A> result = self.decode(ops, input);
				return result.isSuccess() ? result : DataResult.success(fallback);
			}

			@Override
			public <T> String encode(A input, DynamicOps<T> ops, Map<String, T> out) {
				return self.encode(input, ops, out);
			}
		};
	}

	public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		MapCodec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
				return self.decode(ops, input).map(to);
			}

			@Override
			public <T> String encode(S input, DynamicOps<T> ops, Map<String, T> out) {
				return self.encode(from.apply(input), ops, out);
			}
		};
	}

	public Codec<A> codec() {
		MapCodec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encode(A input, DynamicOps<T> ops) {
				Map<String, T> out = new LinkedHashMap<>();
				String error = self.encode(input, ops, out);
				return error == null ? DataResult.success(ops.createMap(out)) : DataResult.error(() -> error);
			}

			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
				return ops.getMapValues(input).flatMap(map -> self.decode(ops, map));
			}
		};
	}
}
