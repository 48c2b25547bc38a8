/*
 * Holds a fixed list of three agent templates for display; only the first is enabled, and the
 * other two are listed but switched off.
 */
package com.telvabex.app.ui.surfaces

object AgentMock {
    val agents = listOf(
        AgentTemplate(
            "Rocoto",
            "Reads voice, email, and EDI orders; structures them for you to approve.",
            "WhatsApp · Email · EDI",
            enabled = true,
        ),
        AgentTemplate("Collections", "Flags when a delivery note goes 30 days unpaid.", "Sage 50", enabled = false),
        AgentTemplate("Stock", "Flags when an item on the order is low in the warehouse.", "Sage 50 · Inventory", enabled = false),
    )
}
