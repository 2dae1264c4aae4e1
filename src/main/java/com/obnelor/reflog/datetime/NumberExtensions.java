/*
 * Null-or-value guards for boxed numbers, where a failed test or null input gives null, plus
 * orZero and a double-to-plain-string conversion.
 */
package com.obnelor.reflog.datetime;

import java.math.BigDecimal;

public final class NumberExtensions {
    public static final Integer nonNegativeOrNull(Integer receiver) {
        return receiver != null && receiver.intValue() >= 0 ? receiver : null;
    }

    public static final int orZero(Integer receiver) {
        return receiver != null ? receiver.intValue() : 0;
    }

    /**
     * Both bounds are inclusive: with min 1 and max 12, a value of 12 is kept and 13 gives null.
     */
    public static final Integer inRangeOrNull(Integer receiver, int min, int max) {
        if (receiver == null) {
            return null;
        }
        int value = receiver.intValue();
        if (value >= min && value <= max) {
            return receiver;
        }
        return null;
    }

    /**
     * Goes through String.valueOf so the double's shortest decimal form is kept; toPlainString
     * then drops exponent notation, so 1.0E10 becomes 10000000000.
     */
    public static final String toPlainString2(double receiver) {
        BigDecimal bd = new BigDecimal(String.valueOf(receiver));
        return bd.toPlainString();
    }

    public static final Integer nonZeroOrNull(Integer receiver) {
        return (receiver == null || receiver.intValue() != 0) ? receiver : (Integer) null;
    }

    public static final Long nonZeroLongOrNull(Long receiver) {
        return (receiver == null || receiver.longValue() != 0) ? receiver : (Long) null;
    }
}
