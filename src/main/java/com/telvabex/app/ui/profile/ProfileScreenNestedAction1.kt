package com.telvabex.app.ui.profile

// No-op action used inside the profile screen content.
internal object ProfileScreenNestedAction1 : () -> Unit {
    /**
     * Returns Unit and does nothing, so it can be invoked repeatedly.
     */
    override fun invoke() {}
}
