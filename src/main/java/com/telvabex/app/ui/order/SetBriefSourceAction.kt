/*
 * Wraps a write to the shared brief source state as a callback, so Compose recomposes the readers
 * of that state.
 */
package com.telvabex.app.ui.order

import androidx.compose.runtime.MutableState

/** Change the brief source. */
internal class SetBriefSourceAction(
    private val source: MutableState<BriefSource>,
) : (BriefSource) -> Unit {
    override fun invoke(value: BriefSource) {
        source.value = value
    }
}
