package com.telvabex.app.ui.order

import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.OrderLineDto
import com.telvabex.app.data.mock.Order

/**
 * Persists a (possibly edited) order's lines through the repository.
 * Failures are ignored.
 */
@Suppress("SwallowedException")
internal suspend fun saveOrderLines(order: Order) {
    // Any exception from the repository call is discarded, and callers never see it.
    runCatching {
        SanchoRepository.getInstance().setOrderLines(
            order.id,
            order.lines.map {
                // Maps each line one-to-one, and confidence is sent as its enum name in lowercase.
                OrderLineDto(
                    item = it.productName,
                    qty = it.quantity,
                    unit = it.unitText,
                    price = it.pricePerUnit,
                    confidence = it.confidence.name.lowercase(),
                    custom = it.custom,
                    note = it.note,
                )
            },
        )
    }

}
