/*
 * Reloads the seed through the repository, toasting before the call and again with its outcome.
 */
package com.telvabex.app.ui.settings

import android.content.Context
import android.widget.Toast
import com.telvabex.app.data.SanchoRepository

/** Reloads the seed. */
suspend fun founderDemoSeedRefresh(
    ctx: Context,
    repo: SanchoRepository,
) {
    // Shown before the suspending call so the user sees feedback while it runs.
    Toast.makeText(ctx, "Reloading seed…", Toast.LENGTH_SHORT).show()
    runCatching { repo.adminSeedRefresh() }
        .onSuccess { Toast.makeText(ctx, "Seed reloaded", Toast.LENGTH_SHORT).show() }
        .onFailure { Toast.makeText(ctx, "Seed reload failed", Toast.LENGTH_SHORT).show() }
}
