package com.telvabex.app.ui.agents

// Forwards to the sheet's dismiss callback.
private class EmailLinkSheetDismiss(private val onDismiss: () -> Unit) : () -> Unit {
    /**
     * Each call runs onDismiss again; repeated dismissals are not filtered out.
     */
    override fun invoke() = onDismiss()
}
