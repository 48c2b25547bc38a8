/*
 * Runs the repository's admin reset and shows a short toast with the outcome.
 */
package com.telvabex.app.ui.settings

import android.content.Context
import android.widget.Toast
import com.telvabex.app.data.SanchoRepository

/** Resets to the seeded state. */
suspend fun founderDemoReset(repo: SanchoRepository, ctx: Context) {
    // Any exception from the reset is caught here, so it is not rethrown to the caller.
    runCatching { repo.adminReset() }
        .onSuccess { Toast.makeText(ctx, "Reset to seeded state", Toast.LENGTH_SHORT).show() }
        .onFailure { Toast.makeText(ctx, "Reset failed", Toast.LENGTH_SHORT).show() }
}
