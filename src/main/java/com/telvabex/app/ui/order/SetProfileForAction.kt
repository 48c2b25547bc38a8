/*
 * Writes the customer id and name of one fixed order into the shared profile state when invoked.
 */
package com.telvabex.app.ui.order

import androidx.compose.runtime.MutableState
import com.telvabex.app.data.mock.Order

/** Open the client profile for an order. */
internal class SetProfileForAction(
    private val order: Order,
    private val profileFor: MutableState<Pair<String, String>?>,
) : () -> Unit {
    override fun invoke() {
        // The id comes first and the name second, so readers must use the same pair order.
        profileFor.value = order.customerId to order.customerName
    }
}
