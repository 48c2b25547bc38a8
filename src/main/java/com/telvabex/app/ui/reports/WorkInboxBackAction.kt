package com.telvabex.app.ui.reports

/** Back action of the work inbox screen. */
class WorkInboxBackAction(private val onBack: () -> Unit) : () -> Unit {
    /**
     * Forwards each call to the wrapped callback; nothing runs around it.
     */
    override fun invoke() = onBack()
}
