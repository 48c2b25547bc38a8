/*
 * Sets the captured Compose state to true on each invocation, raising the saving flag.
 */
package com.telvabex.app.ui.order

import androidx.compose.runtime.MutableState

private class SaveFooterSavingTrueAction(
    private val saving: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        saving.value = true
    }
}
