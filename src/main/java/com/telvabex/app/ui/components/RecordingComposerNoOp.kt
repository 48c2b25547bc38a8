/*
 * A reusable no-argument lambda object whose invocation does nothing.
 */
package com.telvabex.app.ui.components

private object RecordingComposerNoOp : () -> Unit {
    override fun invoke() = Unit
}
