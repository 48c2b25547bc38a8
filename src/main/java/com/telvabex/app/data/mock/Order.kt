/*
 * Holds one customer order and derives its total and weakest line confidence.
 */
package com.telvabex.app.data.mock

/** One customer order, built from one or more source messages. */
data class Order(
    val id: String,
    val customerId: String,
    val customerName: String,
    val status: OrderStatus,
    val lines: List<OrderLine>,
    val sourceId: String,
    val sourceIds: List<String> = emptyList(),
    val receivedAtMillis: Long,
    val deliveryNote: String? = null,
    val deliveryDateIso: String? = null,
    val stage: String = "",
    val note: String = "",
    val fromStorefront: Boolean = false,
) {
    val total: Double? get() {
        val totals = lines.mapNotNull { it.lineTotal }
        return totals.takeIf { it.isNotEmpty() }?.sum()
    }

    /**
     * Any Low line makes the order Low, then any Medium; no lines gives High.
     */
    val lowestConfidence: Confidence
        get() = when {
            lines.any { it.confidence == Confidence.Low } -> Confidence.Low
            lines.any { it.confidence == Confidence.Medium } -> Confidence.Medium
            else -> Confidence.High
        }
}
