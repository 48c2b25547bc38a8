package com.telvabex.app.ui.settings

import androidx.compose.runtime.MutableState
import com.telvabex.app.data.SanchoRepository

/** Toggles the location seed; reverts the toggle on failure, without a toast. */
suspend fun founderLocationSeedToggle(
    repo: SanchoRepository,
    on: Boolean,
    locSeed: MutableState<Boolean>,
) {
    // On failure the switch flips back to the opposite of the requested value. Success keeps it.
    runCatching { repo.setLocationSeed(on) }
        .onFailure { locSeed.value = !on }
}
