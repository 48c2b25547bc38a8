package com.telvabex.app.ui.profile

// No-op default action for a profile row.
internal object ProfileRowAction : () -> Unit {
    /**
     * Empty body, so calling it any number of times changes nothing.
     */
    override fun invoke() {}
}
