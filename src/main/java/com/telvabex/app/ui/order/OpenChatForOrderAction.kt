/*
 * Binds one order to a zero-argument callback that opens chat with that order's customer.
 */
package com.telvabex.app.ui.order

import com.telvabex.app.data.mock.Order

/** Open chat for an order. */
internal class OpenChatForOrderAction(
    private val onOpenChat: (String, String, String) -> Unit,
    private val order: Order,
) : () -> Unit {
    /**
     * Arguments go in the order customer id, customer name, source id.
     */
    override fun invoke() = onOpenChat(order.customerId, order.customerName, order.sourceId)
}
