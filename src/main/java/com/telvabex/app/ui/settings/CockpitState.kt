/*
 * Settings state whose defaults ask when unsure and enable every ReadSource entry.
 */
package com.telvabex.app.ui.settings

internal data class CockpitState(
    val autonomy: Autonomy = Autonomy.AutoReview,
    val askWhenUnsure: Boolean = true,
    val reads: Set<ReadSource> = ReadSource.entries.toSet(),
    val unsure: Unsure = Unsure.Ask,
)
