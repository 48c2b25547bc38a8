package com.telvabex.app.ui.reports

/** Open action for a report card. */
class ReportCardOnOpen(
    private val onOpen: () -> Unit,
) : () -> Unit {
    /**
     * Forwards each call to the wrapped callback and holds no state.
     */
    override fun invoke() = onOpen()
}
