/*
 * Zero-argument callback that sets the shared showInventoryState flag to false when invoked.
 */
package com.telvabex.app.ui.agents

import androidx.compose.runtime.MutableState

internal class CloseInventoryAction(
    private val showInventoryState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showInventoryState.value = false
    }
}
