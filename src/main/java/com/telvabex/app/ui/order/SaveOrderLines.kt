package com.telvabex.app.ui.order

import android.content.Context
import android.widget.Toast
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.OrderLineDto
import com.telvabex.app.data.mock.Order
import kotlinx.coroutines.CancellationException

/**
 * Persists a (possibly edited) order's lines through the repository.
 * A failure is shown in a toast, since the edits were not stored.
 */
internal suspend fun saveOrderLines(ctx: Context, order: Order) {
    // A cancelled caller stays cancelled; any other failure tells the user.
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
    }.onFailure {
        if (it is CancellationException) throw it
        Toast.makeText(ctx, "Couldn't save the order. Try again.", Toast.LENGTH_SHORT).show()
    }

}
