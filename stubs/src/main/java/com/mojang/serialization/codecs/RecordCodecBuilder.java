// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a map codec from fields with getters.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
	private final Function<O, F> getter;
	private final MapCodec<F> codec;

	private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
		this.getter = getter;
		this.codec = codec;
	}

	public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
		return new RecordCodecBuilder<>(getter, codec);
	}

	public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
		return mapCodec(builder).codec();
	}

	public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
		return builder.apply(new Instance<>()).codec;
	}

	public static <O, F> RecordCodecBuilder<O, F> point(F value) {
		return new RecordCodecBuilder<>(o -> value, new MapCodec<>() {
			@Override
			public <T> DataResult<F> decode(DynamicOps<T> ops, Map<String, T> input) {
				return DataResult.success(value);
			}

			@Override
			public <T> String encode(F input, DynamicOps<T> ops, Map<String, T> out) {
				return null;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
		return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
			@Override
			public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
				Object[] values = new Object[fields.size()];
				for (int i = 0; i < values.length; i++) {
					DataResult<?> r = fields.get(i).codec.decode(ops, input);
					// Returns at the first failing field with only its message and no partial
					// value; DataFixerUpper's builder decodes every field and joins all their
					// errors.
					if (r.isError()) {
						String message = r.error().get().message();
						return DataResult.error(() -> message);
					}
					values[i] = r.getOrThrow();
				}
				return DataResult.success(constructor.apply(values));
			}

			@Override
			public <T> String encode(O input, DynamicOps<T> ops, Map<String, T> out) {
				for (RecordCodecBuilder<O, ?> field : fields) {
					String error = encodeField((RecordCodecBuilder<O, Object>) field, input, ops, out);
					// Stops at the first field that fails, leaving the earlier fields already
					// written in out; DataFixerUpper encodes every field and gathers all the
					// errors.
					if (error != null)
						return error;
				}
				return null;
			}
		});
	}

	private static <O, T> String encodeField(RecordCodecBuilder<O, Object> field, O input, DynamicOps<T> ops, Map<String, T> out) {
		return field.codec.encode(field.getter.apply(input), ops, out);
	}

	/**
	 * Groups stop at eight fields here; DataFixerUpper's Instance offers group for up to sixteen.
	 */
	public static final class Instance<O> {
		public <A> RecordCodecBuilder<O, A> point(A value) {
			return RecordCodecBuilder.point(value);
		}

		public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> b1) {
			return new P1<>(List.of(b1));
		}

		public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2) {
			return new P2<>(List.of(b1, b2));
		}

		public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2, RecordCodecBuilder<O, T3> b3) {
			return new P3<>(List.of(b1, b2, b3));
		}

		public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2, RecordCodecBuilder<O, T3> b3, RecordCodecBuilder<O, T4> b4) {
			return new P4<>(List.of(b1, b2, b3, b4));
		}

		public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2, RecordCodecBuilder<O, T3> b3, RecordCodecBuilder<O, T4> b4, RecordCodecBuilder<O, T5> b5) {
			return new P5<>(List.of(b1, b2, b3, b4, b5));
		}

		public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2, RecordCodecBuilder<O, T3> b3, RecordCodecBuilder<O, T4> b4, RecordCodecBuilder<O, T5> b5, RecordCodecBuilder<O, T6> b6) {
			return new P6<>(List.of(b1, b2, b3, b4, b5, b6));
		}

		public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2, RecordCodecBuilder<O, T3> b3, RecordCodecBuilder<O, T4> b4, RecordCodecBuilder<O, T5> b5, RecordCodecBuilder<O, T6> b6, RecordCodecBuilder<O, T7> b7) {
			return new P7<>(List.of(b1, b2, b3, b4, b5, b6, b7));
		}

		public <T1, T2, T3, T4, T5, T6, T7, T8> P8<O, T1, T2, T3, T4, T5, T6, T7, T8> group(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2, RecordCodecBuilder<O, T3> b3, RecordCodecBuilder<O, T4> b4, RecordCodecBuilder<O, T5> b5, RecordCodecBuilder<O, T6> b6, RecordCodecBuilder<O, T7> b7, RecordCodecBuilder<O, T8> b8) {
			return new P8<>(List.of(b1, b2, b3, b4, b5, b6, b7, b8));
		}
	}

	public static final class P1<O, T1> {
		private final List<RecordCodecBuilder<O, ?>> fields;

		P1(List<RecordCodecBuilder<O, ?>> fields) {
			this.fields = fields;
		}

		/**
		 * In this and each other P class the instance argument is ignored; DataFixerUpper's apply
		 * uses it to combine the fields' results.
		 */
		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, java.util.function.Function<T1, O> function) {
			return build(fields, a -> function.apply((T1) a[0]));
		}
	}

	public static final class P2<O, T1, T2> {
		private final List<RecordCodecBuilder<O, ?>> fields;

		P2(List<RecordCodecBuilder<O, ?>> fields) {
			this.fields = fields;
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, java.util.function.BiFunction<T1, T2, O> function) {
			return build(fields, a -> function.apply((T1) a[0], (T2) a[1]));
		}
	}

	public static final class P3<O, T1, T2, T3> {
		private final List<RecordCodecBuilder<O, ?>> fields;

		P3(List<RecordCodecBuilder<O, ?>> fields) {
			this.fields = fields;
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function3<T1, T2, T3, O> function) {
			return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2]));
		}
	}

	public static final class P4<O, T1, T2, T3, T4> {
		private final List<RecordCodecBuilder<O, ?>> fields;

		P4(List<RecordCodecBuilder<O, ?>> fields) {
			this.fields = fields;
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function4<T1, T2, T3, T4, O> function) {
			return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
		}
	}

	public static final class P5<O, T1, T2, T3, T4, T5> {
		private final List<RecordCodecBuilder<O, ?>> fields;

		P5(List<RecordCodecBuilder<O, ?>> fields) {
			this.fields = fields;
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function5<T1, T2, T3, T4, T5, O> function) {
			return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
		}
	}

	public static final class P6<O, T1, T2, T3, T4, T5, T6> {
		private final List<RecordCodecBuilder<O, ?>> fields;

		P6(List<RecordCodecBuilder<O, ?>> fields) {
			this.fields = fields;
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function6<T1, T2, T3, T4, T5, T6, O> function) {
			return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
		}
	}

	public static final class P7<O, T1, T2, T3, T4, T5, T6, T7> {
		private final List<RecordCodecBuilder<O, ?>> fields;

		P7(List<RecordCodecBuilder<O, ?>> fields) {
			this.fields = fields;
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function7<T1, T2, T3, T4, T5, T6, T7, O> function) {
			return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6]));
		}
	}

	public static final class P8<O, T1, T2, T3, T4, T5, T6, T7, T8> {
		private final List<RecordCodecBuilder<O, ?>> fields;

		P8(List<RecordCodecBuilder<O, ?>> fields) {
			this.fields = fields;
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function8<T1, T2, T3, T4, T5, T6, T7, T8, O> function) {
			return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7]));
		}
	}
}
