package com.telvabex.app.ui.order

/** What the Sage dialog shows after a commit attempt. */
sealed interface SageOutcome {
    /**
     * Holds the delivery note Sage returned, also copied onto the order.
     */
    data class Success(val deliveryNote: String) : SageOutcome
    data class Failure(val reason: String) : SageOutcome
}
