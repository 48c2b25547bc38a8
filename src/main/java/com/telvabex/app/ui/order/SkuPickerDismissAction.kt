/*
 * Forwards each invocation to the wrapped dismiss callback and does nothing else.
 */
package com.telvabex.app.ui.order

private class SkuPickerDismissAction(
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onDismiss()
    }
}
