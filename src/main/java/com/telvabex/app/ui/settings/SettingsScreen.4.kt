package com.telvabex.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvabex.app.data.BillingDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Excerpt: this file shows part of the SettingsScreen.kt top-level declarations.
// This part holds the BillingCard composable, which loads billing data and lays out
// its credit, period and charge figures. It uses these members declared elsewhere:
// @Composable private fun BillingStat(label: String, value: String, modifier: Modifier)
// private fun euroCents(c: Long): String
// @Composable fun SettingsCard(content: @Composable () -> Unit)

/**
 * Shows the seller's platform credit, current-period sales and commission,
 * and the next monthly charge.
 */
@Composable
private fun BillingCard(repo: SanchoRepository = SanchoRepository.getInstance()) {
    val t = tokens()
    val billing = remember { mutableStateOf<BillingDto?>(null) }
    val failed = remember { mutableStateOf(false) }
    // Keyed on Unit, so the fetch runs once each time the card enters composition, not on
    // recomposition, and is never retried after a failure.
    LaunchedEffect(Unit) {
        // Any thrown error sets failed and leaves billing null, so the two states never hold data
        // and failure together.
        billing.value = runCatching { repo.billing() }
            .onFailure { failed.value = true }
            .getOrNull()
    }
    SettingsCard {
        Column(Modifier.fillMaxWidth().padding(t.space.lg), verticalArrangement = Arrangement.spacedBy(t.space.md)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Credit", style = SanchoType.caption, color = t.color.muted)
                    // Placeholder: "…" while loading, "—" once the load has failed.
                    Text(
                        billing.value?.let { euroCents(it.credit_cents) } ?: if (failed.value) "—" else "…",
                        style = SanchoType.dataLg, color = t.color.fg,
                    )
                }
                // The period label is omitted when null or blank.
                billing.value?.period?.takeIf { it.isNotBlank() }?.let {
                    Text(it, style = SanchoType.captionTabular, color = t.color.faint)
                }
            }
            // Copied into a local so it smart-casts to non-null; State.value cannot.
            val b = billing.value
            if (b != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(t.space.sm), verticalAlignment = Alignment.Top) {
                    BillingStat("This month", euroCents(b.period_gmv_cents), modifier = Modifier.weight(1f))
                    BillingStat("Commission", euroCents(b.period_commission_cents), modifier = Modifier.weight(1f))
                    BillingStat("Next charge", euroCents(b.next_charge_cents), modifier = Modifier.weight(1f))
                }
                // A zero next charge is read as fully covered by credit.
                Text(
                    if (b.next_charge_cents == 0L) "Covered by your credit — nothing to pay this month."
                    else "Charged to your card when the month closes.",
                    style = SanchoType.caption, color = t.color.muted,
                )
            } else if (failed.value) {
                // While still loading, only the credit placeholder shows below.
                Text("Couldn't load billing right now.", style = SanchoType.caption, color = t.color.faint)
            }
        }
    }
}
