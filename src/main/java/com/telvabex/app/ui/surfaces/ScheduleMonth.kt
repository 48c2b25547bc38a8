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
)
