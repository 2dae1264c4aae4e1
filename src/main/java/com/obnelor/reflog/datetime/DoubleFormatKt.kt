package com.obnelor.reflog.datetime

import java.math.BigDecimal

/** The number without exponent notation, e.g. 1734339312.5 rather than 1.7343393125E9. */
fun Double.toPlainString(): String {
    return BigDecimal.valueOf(this).toPlainString()
}
