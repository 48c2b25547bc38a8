package com.telvabex.app.ui.order

import androidx.compose.runtime.MutableState
import com.telvabex.app.data.mock.Order
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.data.mock.SageGateway
import com.telvabex.app.data.mock.SageResult
import kotlinx.coroutines.delay

// Commits the working order to Sage; with forceFail set, a timeout is simulated instead.
private suspend fun commitOrder(
    gateway: SageGateway,
    forceFail: MutableState<Boolean>,
    working: MutableState<Order>,
    committing: MutableState<Boolean>,
    outcome: MutableState<SageOutcome?>,
    documentOpen: MutableState<Boolean>,
) {
    // Forced failure never calls the gateway, so nothing reaches Sage.
    val result = if (forceFail.value) {
        delay(700)
        SageResult.Error("Sage isn't responding. The order is still saved; nothing was sent.")
    } else {
        gateway.commit(working.value)
    }
    // Cleared before the outcome is published, for success and failure alike.
    committing.value = false
    outcome.value =
        when (result) {
            is SageResult.Ok -> {
                // Only success marks the order sent and stores its delivery note.
                working.value =
                    working.value
                        .copy(status = OrderStatus.SentToSage, deliveryNote = result.deliveryNote)
                SageOutcome.Success(result.deliveryNote)
            }
            is SageResult.Error -> SageOutcome.Failure(result.reason)
        }
    // Closed on either result.
    documentOpen.value = false
}
