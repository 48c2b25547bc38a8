package com.telvabex.app.data.mock

import kotlinx.coroutines.flow.Flow

/** Access to the stored orders. */
interface OrderRepo {
    fun orders(): Flow<List<Order>>
    /**
     * Nullable return, so callers must handle an id with no stored order.
     */
    fun order(id: String): Order?

    /** Moves an order to [status], optionally with a delivery note. */
    fun setStatus(orderId: String, status: OrderStatus, deliveryNote: String? = null)

    /** Replaces one line of an order. */
    fun updateLine(orderId: String, lineIndex: Int, line: OrderLine)
}
