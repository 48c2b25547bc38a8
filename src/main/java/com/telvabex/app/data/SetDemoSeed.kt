package com.telvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sets the demo-seed toggle. Returns the value sent. */
suspend fun ApiClient.setDemoSeed(enabled: Boolean): Boolean =
    withContext(Dispatchers.IO) {
        postJson("$base/api/admin/demo-seed", """{"enabled":$enabled}""")
        // Echoes the argument and discards whatever postJson returned.
        enabled
    }
