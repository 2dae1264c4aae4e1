/*
 * Describes the ways timeline data can be requested: one date with an offset, a date offset, or an
 * explicit range. Every request carries TimelineParams.
 */
package com.obnelor.reflog.features.timeline.data

import org.threeten.bp.LocalDate

sealed class TimelineRequest {
    sealed class ParamsRequest(val params: TimelineParams) : TimelineRequest() {
        /**
         * DateRequest and DateOffsetRequest have the same fields, so only the subclass tells them
         * apart.
         */
        class DateRequest(val date: LocalDate, val offset: Int, params: TimelineParams) : ParamsRequest(params)

        class DateOffsetRequest(val date: LocalDate, val offset: Int, params: TimelineParams) : ParamsRequest(params)

        class DateRangeRequest(val startDate: LocalDate, val endDate: LocalDate, params: TimelineParams) : ParamsRequest(params)
    }
}
