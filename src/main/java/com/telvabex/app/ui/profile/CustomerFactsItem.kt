package com.telvabex.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.telvabex.app.data.CustomerCardDto
import com.telvabex.app.ui.components.kit.SectionLabel
import com.telvabex.app.ui.theme.SanchoTokens

/** The facts section of the customer card, shown as one LazyList item. */
@Composable
internal fun CustomerFactsItem(
    t: SanchoTokens,
    dossier: MutableState<CustomerCardDto?>,
    loading: MutableState<Boolean>,
) {
    // Dead facts without text are dropped; the header counts only facts that are not dead.
    val facts = dossier.value?.facts.orEmpty().filterNot { it.dead && it.text.isBlank() }
    Column(verticalArrangement = Arrangement.spacedBy(t.space.md)) {
        // takeIf turns a zero count into null, so no count is passed when every kept fact is dead
        // or none remain; dead facts that have text still get a row.
        SectionLabel(
            "What Rocoto knows",
            count = facts.count { !it.dead }.takeIf { it > 0 },
        )
        // A null dossier also lands here, so the loading flag picks between the loading and empty
        // messages.
        if (facts.isEmpty()) {
            EmptyLine(
                if (loading.value) "Loading…"
                else "Nothing learned yet — facts build up as this customer orders.",
            )
        } else {
            facts.forEach { fact -> FactRow(fact) }
        }
    }
}
