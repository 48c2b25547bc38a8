/*
 * Builds a composable sample that draws the Human, AiSuggested and AiApplied provenance markers in
 * two rows on the theme background, so their forms can be compared.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.tokens

object AiProvenanceSample {
    // Shows every provenance state, first in full form, then in compact form.
    internal val allStates: @Composable () -> Unit = {
        val t = tokens()
        Column(modifier = Modifier.background(t.color.bg).padding(20.dp), verticalArrangement = Arrangement.spacedBy(t.space.md), horizontalAlignment = Alignment.Start) {
            // Top alignment lines up markers of different heights by their top edges.
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(t.space.sm)) {
                AiProvenanceMarker(state = AiProvenanceState.Human)
                AiProvenanceMarker(state = AiProvenanceState.AiSuggested)
                AiProvenanceMarker(state = AiProvenanceState.AiApplied)
            }
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(t.space.sm)) {
                // The states repeat in the same order as the first row, so each state's two forms
                // match by position.
                AiProvenanceMarker(state = AiProvenanceState.Human, compact = true)
                AiProvenanceMarker(state = AiProvenanceState.AiSuggested, compact = true)
                AiProvenanceMarker(state = AiProvenanceState.AiApplied, compact = true)
            }
        }
    }
}
