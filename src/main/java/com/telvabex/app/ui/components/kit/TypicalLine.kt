package com.telvabex.app.ui.components.kit

/**
 * One line of the typical-order card.
 */
data class TypicalLine(
    val productName: String,
    /** Quantity text shown for the line. */
    val quantityLabel: String,
)
