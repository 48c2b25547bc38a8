package com.telvabex.app.ui.profile

// No-op default action for the profile screen.
internal object ProfileScreenAction2 : () -> Unit {
    /**
     * Same single shared instance on every use, with no allocation per call.
     */
    override fun invoke() {}
}
