package com.telvabex.app.ui.order

/** String handler that does nothing. */
internal object NoOpStringHandler : (String) -> Unit {
    /**
     * Use this where a string callback is required but its input should be discarded.
     */
    override fun invoke(value: String) = Unit
}
