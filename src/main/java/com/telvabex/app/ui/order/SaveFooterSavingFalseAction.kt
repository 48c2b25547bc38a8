/*
 * Sets the captured Compose state to false on each invocation, clearing the saving flag.
 */
package com.telvabex.app.ui.order

import androidx.compose.runtime.MutableState

private class SaveFooterSavingFalseAction(
    private val saving: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        saving.value = false
    }
}
