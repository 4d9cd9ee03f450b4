// Stand-in for DataFixerUpper's DataResult: a value or an error message, with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
	public record Error<R>(String message, Optional<R> partialValue) {
	}

	private final R value;
	private final Error<R> error;

	private DataResult(R value, Error<R> error) {
		this.value = value;
		this.error = error;
	}

	public static <R> DataResult<R> success(R value) {
		return new DataResult<>(value, null);
	}

	public static <R> DataResult<R> error(Supplier<String> message) {
		// Calls the supplier at once; DataFixerUpper's error stores it and builds the message only
		// when it is read.
		return new DataResult<>(null, new Error<>(message.get(), Optional.empty()));
	}

	public static <R> DataResult<R> error(Supplier<String> message, R partial) {
		return new DataResult<>(null, new Error<>(message.get(), Optional.ofNullable(partial)));
	}

	public boolean isSuccess() {
		return error == null;
	}

	public boolean isError() {
		return error != null;
	}

	public Optional<R> result() {
		return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
	}

	public Optional<Error<R>> error() {
		return Optional.ofNullable(error);
	}

	public Optional<R> resultOrPartial(Consumer<String> onError) {
		if (isSuccess())
			return Optional.ofNullable(value);
		onError.accept(error.message());
		return error.partialValue();
	}

	public Optional<R> resultOrPartial() {
		return isSuccess() ? Optional.ofNullable(value) : error.partialValue();
	}

	public R getOrThrow() {
		return getOrThrow(IllegalStateException::new);
	}

	public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
		if (isSuccess())
			return value;
		throw exception.apply(error.message());
	}

	public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
		return isSuccess() ? success(function.apply(value)) : new DataResult<>(null, new Error<>(error.message(), error.partialValue().map(function)));
	}

	public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
		// Drops any partial value; DataFixerUpper's flatMap runs the function on the partial value
		// and keeps that outcome.
		return isSuccess() ? function.apply(value) : new DataResult<>(null, new Error<>(error.message(), Optional.empty()));
	}

	@Override
	public String toString() {
		return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.message() + "']";
	}
}
