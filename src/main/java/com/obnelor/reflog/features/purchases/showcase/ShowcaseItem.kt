package com.obnelor.reflog.features.purchases.showcase

/** A row of the showcase: an add-on's icon, name and what it does. */
data class ShowcaseItem(val iconRes: Int, val titleRes: Int, val subtitleRes: Int)

/** The showcase's header row. */
object ShowcaseHeader
