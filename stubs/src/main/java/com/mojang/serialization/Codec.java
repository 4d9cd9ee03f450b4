// Stand-in for DataFixerUpper's Codec: the combinators the mod and the stand-ins use.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * In this stub decode returns the value alone, whereas DataFixerUpper's decode returns it paired
 * with the remaining input. Here parse also turns a null input into a "No value" error before
 * decode runs.
 */
public interface Codec<A> {
	<T> DataResult<T> encode(A input, DynamicOps<T> ops);

	<T> DataResult<A> decode(DynamicOps<T> ops, T input);

	default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
		return encode(input, ops);
	}

	default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
		if (input == null)
			return DataResult.error(() -> "No value");
		return decode(ops, input);
	}

	default Codec<List<A>> listOf() {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops) {
				List<T> out = new ArrayList<>();
				for (A a : input) {
					DataResult<T> r = self.encode(a, ops);
					if (r.isError())
						return DataResult.error(() -> r.error().get().message());
					out.add(r.getOrThrow());
				}
				return DataResult.success(ops.createList(out.stream()));
			}

			@Override
			public <T> DataResult<List<A>> decode(DynamicOps<T> ops, T input) {
				return ops.getStream(input).flatMap(stream -> {
					// An element that fails is left out; the others stand as the partial result.
					List<A> out = new ArrayList<>();
					List<String> errors = new ArrayList<>();
					for (T t : (Iterable<T>) stream::iterator)
						self.decode(ops, t).resultOrPartial(errors::add).ifPresent(out::add);
					return errors.isEmpty() ? DataResult.success(out) : DataResult.error(() -> String.join("; ", errors), out);
				});
			}
		};
	}

	default MapCodec<A> fieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				T value = input.get(name);
				if (value == null)
					return DataResult.error(() -> "No key " + name + " in " + input);
				return self.decode(ops, value);
			}

			@Override
			public <T> String encode(A input, DynamicOps<T> ops, Map<String, T> out) {
				DataResult<T> r = self.encode(input, ops);
				r.result().ifPresent(t -> out.put(name, t));
				return r.error().map(DataResult.Error::message).orElse(null);
			}
		};
	}

	default MapCodec<Optional<A>> optionalFieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
				T value = input.get(name);
				return value == null ? DataResult.success(Optional.empty()) : self.decode(ops, value).map(Optional::of);
			}

			@Override
			public <T> String encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
				if (input.isEmpty())
					return null;
				DataResult<T> r = self.encode(input.get(), ops);
				r.result().ifPresent(t -> out.put(name, t));
				return r.error().map(DataResult.Error::message).orElse(null);
			}
		};
	}

	default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
		return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> a.equals(defaultValue) ? Optional.empty() : Optional.of(a));
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
	}

	default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
		return flatXmap(to, s -> DataResult.success(from.apply(s)));
	}

	@SuppressWarnings("unchecked")
	default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encode(S input, DynamicOps<T> ops) {
				return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops));
			}

			@Override
			public <T> DataResult<S> decode(DynamicOps<T> ops, T input) {
				return self.decode(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
			}
		};
	}

	default Codec<A> validate(Function<A, DataResult<A>> check) {
		return flatXmap(check, check);
	}

	/**
	 * In this stub the supplier is called on every encode and decode, whereas DataFixerUpper's
	 * lazyInitialized builds the codec once and keeps it.
	 */
	static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encode(A input, DynamicOps<T> ops) {
				return supplier.get().encode(input, ops);
			}

			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
				return supplier.get().decode(ops, input);
			}
		};
	}

	static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops) {
				Map<String, T> out = new LinkedHashMap<>();
				for (var e : input.entrySet()) {
					DataResult<String> key = keyCodec.encode(e.getKey(), ops).flatMap(ops::getStringValue);
					DataResult<T> value = valueCodec.encode(e.getValue(), ops);
					if (key.isError() || value.isError())
						return DataResult.error(() -> "Can't encode map entry " + e);
					out.put(key.getOrThrow(), value.getOrThrow());
				}
				return DataResult.success(ops.createMap(out));
			}

			@Override
			public <T> DataResult<Map<K, V>> decode(DynamicOps<T> ops, T input) {
				return ops.getMapValues(input).flatMap(map -> {
					Map<K, V> out = new LinkedHashMap<>();
					for (var e : map.entrySet()) {
						DataResult<K> key = keyCodec.decode(ops, ops.createString(e.getKey()));
						DataResult<V> value = valueCodec.decode(ops, e.getValue());
						// The first failing entry here gives a plain error with no partial map,
						// whereas DataFixerUpper keeps the entries that decoded as a partial
						// result.
						if (key.isError() || value.isError())
							return DataResult.error(() -> "Can't decode map entry " + e.getKey());
						out.put(key.getOrThrow(), value.getOrThrow());
					}
					return DataResult.success(out);
				});
			}
		};
	}

	private static <N extends Number> Codec<N> numeric(Function<Number, N> cast) {
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encode(N input, DynamicOps<T> ops) {
				return DataResult.success(ops.createNumeric(input));
			}

			@Override
			public <T> DataResult<N> decode(DynamicOps<T> ops, T input) {
				return ops.getNumberValue(input).map(cast);
			}
		};
	}

	Codec<Integer> INT = numeric(Number::intValue);
	Codec<Long> LONG = numeric(Number::longValue);
	Codec<Float> FLOAT = numeric(Number::floatValue);
	Codec<Double> DOUBLE = numeric(Number::doubleValue);
	Codec<Byte> BYTE = numeric(Number::byteValue);
	Codec<Short> SHORT = numeric(Number::shortValue);

	Codec<Boolean> BOOL = new Codec<>() {
		@Override
		public <T> DataResult<T> encode(Boolean input, DynamicOps<T> ops) {
			return DataResult.success(ops.createBoolean(input));
		}

		@Override
		public <T> DataResult<Boolean> decode(DynamicOps<T> ops, T input) {
			return ops.getBooleanValue(input);
		}
	};

	Codec<String> STRING = new Codec<>() {
		@Override
		public <T> DataResult<T> encode(String input, DynamicOps<T> ops) {
			return DataResult.success(ops.createString(input));
		}

		@Override
		public <T> DataResult<String> decode(DynamicOps<T> ops, T input) {
			return ops.getStringValue(input);
		}
	};

	static Codec<Integer> intRange(int min, int max) {
		return INT.validate(i -> i >= min && i <= max ? DataResult.success(i) : DataResult.error(() -> "Value " + i + " outside of range [" + min + ":" + max + "]"));
	}
}
