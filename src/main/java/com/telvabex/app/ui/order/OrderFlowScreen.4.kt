package com.telvabex.app.ui.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.telvabex.app.data.mock.IngestItem
import com.telvabex.app.data.mock.OrderLine
import com.telvabex.app.ui.components.kit.ResolvePhase
import com.telvabex.app.ui.components.kit.ResolveReveal
import com.telvabex.app.ui.theme.tokens
import kotlin.collections.emptyList

/**
 * List order sets the index-to-phase mapping used by stepIndex.
 */
private val RESOLVE_STEPS = listOf(
    ResolveStep("Listening to the note", ResolvePhase.Waveform),
    ResolveStep("Pulling out the items", ResolvePhase.Words),
    ResolveStep("Matching against your products", ResolvePhase.Lines),
)

// Shows the resolving stage of an order: the reveal of the ingested note
// together with the list of steps.
@Composable
private fun ResolvingBlock(
    source: IngestItem?,
    lines: List<OrderLine>,
    stepIndex: Int,
) {
    val t = tokens()

    Column(verticalArrangement = Arrangement.spacedBy(t.space.md)) {
        // stepIndex is clamped only for the phase lookup, so -1 shows Waveform and 5 shows Lines
        // instead of throwing. A null source gives empty text, no anchor and no uncertain tokens.
        ResolveReveal(
            phase = RESOLVE_STEPS[stepIndex.coerceIn(0, RESOLVE_STEPS.lastIndex)].phase,
            source = source?.text ?: "",
            lines = lines,
            anchor = source?.let { "mock://${it.id}" },
            uncertainTokens = source?.uncertainTokens ?: emptyList(),
        )
        // Receives the unclamped stepIndex.
        StepsList(activeIndex = stepIndex)
    }
}
