package com.telvabex.app.ui.transcript

/** Callback that does nothing. */
private object TranscriptBodyNoOp : () -> Unit {
    /**
     * One shared instance, so every caller gets the same callback object.
     */
    override fun invoke() {
    }
}
