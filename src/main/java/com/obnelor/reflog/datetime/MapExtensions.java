/*
 * Maps an empty map to null; null and non-empty maps pass through unchanged.
 */
package com.obnelor.reflog.datetime;

import java.util.Map;

public final class MapExtensions {
    public static final <K, V> Map<K, V> nonEmptyOrNull(Map<K, ? extends V> receiver) {
        return (receiver == null || (receiver.isEmpty() ^ true) == true) ? (Map) receiver : (Map) null;
    }
}
