// Stand-in for the host's DynamicOps: how a codec builds and reads one data format (NBT here).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createInt(int value);
    T createLong(long value);
    T createFloat(float value);
    T createBoolean(boolean value);
    T createString(String value);
    T createList(List<T> values);
    /**
     * Map keys are plain Strings here, whereas DataFixerUpper's createMap takes keys of type T.
     */
    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<List<T>> getList(T input);
    DataResult<Map<String, T>> getMap(T input);
}
