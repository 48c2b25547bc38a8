/*
 * Supplies a fixed list of four off-app channels, each with a one-line description of what happens
 * there; two are Connected and two Available.
 */
package com.telvabex.app.ui.surfaces

object OffAppMock {
    val channels = listOf(
        OffAppChannel("Sage 50", "The approved order is written as a delivery note.", ChannelState.Connected),
        OffAppChannel("Email", "Confirmation to the customer — you review it before sending.", ChannelState.Available),
        OffAppChannel("WhatsApp", "Reply in the original chat (never automatic).", ChannelState.Connected),
        OffAppChannel("Export PDF", "Delivery note as a PDF to print or attach.", ChannelState.Available),
    )
}
