package com.telvabex.app.ui.profile

// No-op action used inside the profile screen content.
internal object ProfileScreenNestedAction2 : () -> Unit {
    /**
     * As an object it is one instance, so any two references compare equal.
     */
    override fun invoke() {}
}
