/*
 * Adapts order confirmation into a one-argument function value, binding the coroutine scope and
 * the order list state.
 */
package com.telvabex.app.ui.order

import androidx.compose.runtime.MutableState
import com.telvabex.app.data.mock.Order
import kotlinx.coroutines.CoroutineScope

/** Confirm an order. */
internal class ConfirmOrderAction(
    private val scope: CoroutineScope,
    private val orders: MutableState<List<Order>>,
) : (Order) -> Unit {
    /**
     * Hands the given order to confirm along with the bound scope and state.
     */
    override fun invoke(o: Order) = confirm(scope, orders, o)
}
