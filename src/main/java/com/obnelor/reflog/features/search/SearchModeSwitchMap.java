package com.obnelor.reflog.features.search;

// Ordinal lookup table for switches over SearchMode.
public final class SearchModeSwitchMap {
    /**
     * Indexed by ordinal(), so reordering SearchMode constants keeps this mapping correct.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[SearchMode.values().length];

    static {
        $EnumSwitchMapping$0[SearchMode.QUERY.ordinal()] = 1;
        $EnumSwitchMapping$0[SearchMode.TAG.ordinal()] = 2;
    }
}
