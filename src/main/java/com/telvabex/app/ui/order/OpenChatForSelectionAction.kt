package com.telvabex.app.ui.order

import com.telvabex.app.data.mock.Order

/** Open chat for the order's customer; the passed order is ignored. */
internal class OpenChatForSelectionAction(
    private val onOpenChat: (String, String, String) -> Unit,
    private val order: Order,
) : (Order) -> Unit {
    /**
     * Uses the captured order rather than o, so every call opens this customer's chat.
     */
    override fun invoke(o: Order) = onOpenChat(order.customerId, order.customerName, order.sourceId)
}
