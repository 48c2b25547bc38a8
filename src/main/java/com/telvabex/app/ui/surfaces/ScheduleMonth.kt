package com.telvabex.app.ui.surfaces

/**
 * deliveries is keyed by day 1..daysInMonth; an absent key means none that day.
 */
data class ScheduleMonth(
    val title: String,              // "June 2024"
    val shortName: String,          // "jun"
    val daysInMonth: Int,
    val leadingBlanks: Int,         // weekday index of day 1 (0=Mon)
    val deliveries: Map<Int, List<ScheduledDelivery>>,
    val offset: Int,                // months from the base month
    val monthIndex: Int,            // 0 = January
    val year: Int,
) {
    val todayDom get() = ScheduleMock.todayDom

    /** The days by week, Monday first; null pads the first week before day 1. */
    val weeks get() = (List(leadingBlanks) { null } + (1..daysInMonth).map { it as Int? }).chunked(7)
}
