package com.obnelor.reflog.widgets.selection;

import f.o.e.s;

public final class SelectionConstants {
    private static final s.a<String> NO_MATCH;

    static {
        // Created once in the static initializer, so getNoMatch always returns the same instance.
        NO_MATCH = (s.a) (new s.a<String>() {
            @Override
            public int a() {
                return -2;
            }

            @Override
            public String b() {
                return "no-match-no-match";
            }
        });
    }

    public static final s.a<String> getNoMatch() {
        return NO_MATCH;
    }
}
