/*
 * Enum with two search modes, QUERY and TAG, whose ordinals are 0 and 1.
 */
package com.obnelor.reflog.features.search;

public enum SearchMode {
    QUERY, TAG
}
