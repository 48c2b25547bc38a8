package com.telvabex.app.ui.order

import androidx.compose.runtime.MutableState
import com.telvabex.app.data.MessageDto
import com.telvabex.app.data.mock.Order

/** Show the transcript of a message for an order. */
internal class SetTranscriptForAction(
    private val order: Order,
    private val transcriptFor: MutableState<Pair<MessageDto, String>?>,
) : (MessageDto) -> Unit {
    override fun invoke(m: MessageDto) {
        // Pairs the message with the order's customer name, and setting the state shows the
        // transcript.
        transcriptFor.value = m to order.customerName
    }
}
