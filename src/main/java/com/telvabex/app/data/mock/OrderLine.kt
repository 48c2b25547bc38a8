package com.telvabex.app.data.mock

/** One product the customer asked for. [pricePerUnit] is null when no price is known. */
data class OrderLine(
    val productId: String,
    val productName: String,
    val quantity: Double,
    val unit: Unit,
    val pricePerUnit: Double? = null,
    val confidence: Confidence = Confidence.High,
    val query: String? = null,
    val unitLabel: String? = null,
    val custom: Boolean = false,
    val note: String = "",
) {
    /**
     * Null when the price is unknown, e.g. 1.5 kg at 4.0 gives 6.0.
     */
    val lineTotal: Double? get() = pricePerUnit?.let { quantity * it }
    /**
     * [unitLabel] wins; any unit other than Kg shows "ud".
     */
    val unitText: String get() = unitLabel ?: if (unit == Unit.Kg) "kg" else "ud"
}
