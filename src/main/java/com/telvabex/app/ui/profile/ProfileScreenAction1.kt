package com.telvabex.app.ui.profile

// No-op default action for the profile screen.
internal object ProfileScreenAction1 : () -> Unit {
    /**
     * As an object, every use shares one instance, so references compare equal.
     */
    override fun invoke() {}
}
