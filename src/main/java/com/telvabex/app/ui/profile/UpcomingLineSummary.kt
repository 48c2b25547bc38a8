package com.telvabex.app.ui.profile

import com.telvabex.app.data.OrderLineDto

/**
 * Example: qty 2.0, unit "kg", item "rice" gives "2kg rice"; a blank item falls back to raw_text.
 */
private val UpcomingLineSummary: (OrderLineDto) -> CharSequence = { l ->
    // Whole quantities print without decimals, others with one decimal place
    val qty = if (l.qty == l.qty.toLong().toDouble()) l.qty.toLong().toString() else "%.1f".format(l.qty)
    "$qty${l.unit} ${l.item.ifBlank { l.raw_text }}".trim()
}
