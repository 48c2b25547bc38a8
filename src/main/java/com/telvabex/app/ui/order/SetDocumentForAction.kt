/*
 * Records which order's document was asked for, and whether it is for editing, as one pair in a
 * nullable state.
 */
package com.telvabex.app.ui.order

import androidx.compose.runtime.MutableState
import com.telvabex.app.data.mock.Order

/** Open or edit an order's document. */
internal class SetDocumentForAction(
    private val documentFor: MutableState<Pair<Order, Boolean>?>,
) : (Order, Boolean) -> Unit {
    override fun invoke(o: Order, edit: Boolean) {
        // Overwrites any earlier pair, and this class never resets the state to null.
        documentFor.value = o to edit
    }
}
