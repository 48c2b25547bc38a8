package com.telvabex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.CustomerProfileDto
import com.telvabex.app.ui.theme.tokens
import kotlin.math.roundToInt

// Indexed by day of week, Monday = 0.
private val DAY_NAMES = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")

@Composable
private fun HeaderDivider() {
    val t = tokens()
    Box(
        Modifier
            .size(1.dp, 28.dp)
            .background(t.color.border)
    )
}

private fun headerSub(p: CustomerProfileDto): String {
    val since = p.stats.first_seen?.let { "Customer since $it" } ?: "New customer"
    val numbers = if (p.phone_numbers.size > 1) " · ${p.phone_numbers.size} numbers" else ""
    return since + numbers
}

/**
 * roundToInt throws on NaN.
 */
private fun cadenceLabel(c: Double?): String = c?.let { "${it.roundToInt()} d" } ?: "—"

private fun cadenceSource(c: Double?): String =
    c?.let { "From their orders · every ${it.roundToInt()} days on average" } ?: "From their orders"

private fun rhythmRead(days: Set<Int>): String {
    // Sorting lists days in week order whatever the set order. Values outside 0..6 make the lookup
    // throw. {4, 0, 2} reads "On Monday, Wednesday and Friday".
    val names = days.sorted().map { DAY_NAMES[it] }
    return when (names.size) {
        0 -> "No fixed rhythm yet"
        1 -> "Every ${names[0]}"
        2 -> "Every ${names[0]} and ${names[1]}"
        else -> "On ${names.dropLast(1).joinToString(", ")} and ${names.last()}"
    }
}

private fun qtyLabel(qty: Double?, unit: String): String {
    if (qty == null) return ""
    // Whole quantities without decimals, others with one.
    val whole = if (qty == qty.toLong().toDouble()) qty.toLong().toString() else "%.1f".format(qty)
    // Trimming drops the trailing space when the unit is blank.
    return "$whole ${unit.ifBlank { "" }}".trim()
}

/**
 * Grouping follows the default locale, so 1234.5 gives "1,235 €" in English.
 */
private fun eur0(v: Double): String = "%,.0f €".format(v)
