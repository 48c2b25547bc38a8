/*
 * Builds calendar months of made-up deliveries counted from a fixed base month. month(offset)
 * first normalises the month index and year. It then uses daysIn for the month's length,
 * firstWeekday for the blank cells before day 1 and deliveriesFor for a repeatable delivery map,
 * and packs them into a ScheduleMonth. Weekdays are Monday-first throughout.
 */
package com.telvabex.app.ui.surfaces

/** Pre-seeded delivery schedule. */
object ScheduleMock {

    val weekdays = listOf("M", "T", "W", "T", "F", "S", "S")

    // Anchored to June 2024, where the 1st falls on a Saturday (weekday index 5).
    private const val baseYear = 2024
    private const val baseMonthIndex = 5
    const val todayDom = 18

    private val monthNames = listOf(
        "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December",
    )
    private val monthShort = listOf("jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec")

    /**
     * Month lengths for a 0-based month index: index 1 gets 29 days only in leap years (2000 yes,
     * 1900 no), the four listed indexes get 30, and the rest get 31.
     */
    private fun daysIn(year: Int, monthIndex0: Int): Int = when (monthIndex0) {
        1 -> if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) 29 else 28
        3, 5, 8, 10 -> 30
        else -> 31
    }

    /** Walks month by month from the base month; returns the weekday of the 1st (0=Mon). */
    private fun firstWeekday(year: Int, monthIndex0: Int): Int {
        var dow = 5 // base month 1st is a Saturday → index 5 (Mon=0)
        var y = baseYear
        var m = baseMonthIndex
        // Each month walked past adds its length mod 7, so the work grows with the distance from
        // the base month.
        while (y < year || (y == year && m < monthIndex0)) {
            dow = (dow + daysIn(y, m)) % 7
            m++
            if (m == 12) { m = 0; y++ }
        }
        while (y > year || (y == year && m > monthIndex0)) {
            m--
            if (m < 0) { m = 11; y-- }
            // Walking backward subtracts the earlier month's length; the +7 and second % keep dow
            // in 0..6, because Kotlin's % can return a negative value.
            dow = ((dow - daysIn(y, m)) % 7 + 7) % 7
        }
        return dow
    }

    fun month(offset: Int): ScheduleMonth {
        var y = baseYear
        var m = baseMonthIndex + offset
        // For example, offset -7 gives m = -2, which becomes 10 in the previous year.
        while (m < 0) { m += 12; y-- }
        while (m > 11) { m -= 12; y++ }
        val days = daysIn(y, m)
        return ScheduleMonth(
            title = "${monthNames[m]} $y",
            shortName = monthShort[m],
            daysInMonth = days,
            leadingBlanks = firstWeekday(y, m),
            deliveries = deliveriesFor(offset, days),
            offset = offset,
            monthIndex = m,
            year = y,
        )
    }

    // Deterministic pseudo-random shift per month so prev/next views differ.
    private fun deliveriesFor(offset: Int, days: Int): Map<Int, List<ScheduledDelivery>> {
        val out = mutableMapOf<Int, List<ScheduledDelivery>>()
        val cust = listOf(
            Triple("Gil Butchers", "North route", "chorizo + loin") ,
            Triple("Moreno Cured Meats", "South route", "acorn-fed jamón"),
            Triple("Ruiz Butchers", "East route", "serrano gran reserva"),
            Triple("San José Tavern", "South route", "salchichón + blood sausage"),
        )
        for (d in 1..days) {
            // Because 3 and 7 share no factor, every run of 7 days hits each residue once, so 3
            // days in 7 get deliveries. For offset 0, day 1 gives 3 and three stops, and day 5
            // gives 1 and two stops. Each month of offset shifts the pattern by 31 ≡ 3.
            val k = d * 3 + offset * 31
            // mod, unlike %, stays non-negative for negative offsets.
            when (k.mod(7)) {
                1 -> out[d] = listOf(delivery(cust[0], "09:30", "18 kg"), delivery(cust[2], "11:00", "9 kg"))
                3 -> out[d] = listOf(delivery(cust[1], "08:45", "24 kg"), delivery(cust[3], "10:15", "12 kg"), delivery(cust[0], "12:30", "6 kg"))
                5 -> out[d] = listOf(delivery(cust[2], "10:00", "15 kg"))
            }
        }
        return out
    }

    private fun delivery(c: Triple<String, String, String>, time: String, weight: String) =
        ScheduledDelivery(c.first, time, weight, "${c.second} · ${c.third}")
}
