/*
 * Adapts basket acceptance into a one-argument function value that UI callbacks can take.
 */
package com.telvabex.app.ui.order

import androidx.compose.runtime.MutableState
import com.telvabex.app.data.BasketRequestDto
import kotlinx.coroutines.CoroutineScope

/** Accept a basket request. */
internal class AcceptBasketAction(
    private val scope: CoroutineScope,
    private val baskets: MutableState<List<BasketRequestDto>>,
) : (BasketRequestDto) -> Unit {
    /**
     * Passes the clicked basket, together with the captured scope and list state, to acceptBasket.
     */
    override fun invoke(b: BasketRequestDto) = acceptBasket(scope, baskets, b)
}
