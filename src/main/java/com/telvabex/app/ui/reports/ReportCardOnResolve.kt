package com.telvabex.app.ui.reports

/** Resolve action for a report card. */
class ReportCardOnResolve(
    private val onResolve: () -> Unit,
) : () -> Unit {
    /**
     * Forwards each call unchanged, so repeated calls run the callback again.
     */
    override fun invoke() = onResolve()
}
