package com.telvabex.app.ui.agents

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Compose-wrapped lambda for AnimatedVisibility content.
 */
internal class SendNoteLambda(
    private val sendNote: MutableState<String?>,
    private val sendOk: MutableState<Boolean?>,
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C275@14531L46:AgentSettingsScreen.kt#4rzaen")
        // Start and end are each gated on isTraceInProgress and must stay paired around the
        // content below.
        if (isTraceInProgress()) {
            traceEventStart(
                251032067, changed, -1,
                "com.telvabex.app.ui.agents.AgentSettingsScreen.<anonymous>" +
                    ".<anonymous>.<anonymous>.<anonymous>.<anonymous>" +
                    ".<anonymous>.<anonymous> (AgentSettingsScreen.kt:275)"
            )
        }
        // A null note is shown as an empty string; sendOk is passed through unchanged, null
        // included.
        ResultNote(sendNote.value.orEmpty(), sendOk.value, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
