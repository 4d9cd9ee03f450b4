// Stand-in for DataFixerUpper's DynamicOps, reduced to what the stand-in codecs need: maps are keyed by strings.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
	T empty();

	T createNumeric(Number number);

	default T createByte(byte value) {
		return createNumeric(value);
	}

	default T createBoolean(boolean value) {
		return createByte((byte) (value ? 1 : 0));
	}

	T createString(String value);

	T createList(Stream<T> input);

	/** Builds a map value; keys keep their insertion order. */
	T createMap(Map<String, T> map);

	DataResult<Number> getNumberValue(T input);

	default DataResult<Boolean> getBooleanValue(T input) {
		return getNumberValue(input).map(number -> number.intValue() != 0);
	}

	DataResult<String> getStringValue(T input);

	DataResult<Stream<T>> getStream(T input);

	DataResult<Map<String, T>> getMapValues(T input);
}
