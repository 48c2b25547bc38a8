package com.telvabex.app.data

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sets the per-customer autopilot flag. Returns the value sent. */
suspend fun ApiClient.setAutopilot(phone: String, on: Boolean): Boolean =
    withContext(Dispatchers.IO) {
        // Form encoding turns a leading "+" in phone into %2B.
        postJson("$base/api/customer/${URLEncoder.encode(phone, "UTF-8")}/autopilot", """{"autopilot":$on}""")
        // Returns the argument, not anything read from the response.
        on
    }
