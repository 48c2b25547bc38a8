/*
 * Zero-argument callback that sets the shared showInventoryState flag to true.
 */
package com.telvabex.app.ui.agents

import androidx.compose.runtime.MutableState

internal class OpenInventoryAction(
    private val showInventoryState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showInventoryState.value = true
    }
}
