/*
 * Switches the demo seed on or off through the repository and toasts the progress and the result.
 * On failure it flips the shared switch state back, then it clears the busy flag.
 */
package com.telvabex.app.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.telvabex.app.data.SanchoRepository

/** Toggles the demo seed; reverts the toggle on failure. */
suspend fun founderDemoSeedToggle(
    on: Boolean,
    ctx: Context,
    repo: SanchoRepository,
    demoSeed: MutableState<Boolean>,
    demoBusy: MutableState<Boolean>,
) {
    Toast.makeText(ctx, if (on) "Loading demo seed…" else "Hiding demo seed…", Toast.LENGTH_SHORT).show()
    runCatching { repo.setDemoSeed(on) }
        .onSuccess { Toast.makeText(ctx, if (on) "Demo seed on" else "Demo seed off", Toast.LENGTH_SHORT).show() }
        .onFailure {
            // For on = true, a failed call leaves demoSeed false.
            demoSeed.value = !on
            Toast.makeText(ctx, "Failed", Toast.LENGTH_SHORT).show()
        }
    demoBusy.value = false
}
