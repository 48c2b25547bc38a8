package com.telvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sets the location-seed toggle. Returns the state reported by the server. */
suspend fun ApiClient.setLocationSeed(enabled: Boolean): LocationSeedDto =
    withContext(Dispatchers.IO) {
        val resp = postJson(
            "$base/api/admin/location-seed",
            """{"enabled":$enabled}""",
        )
        // The state is decoded from the response rather than echoing enabled.
        json.decodeFromString(LocationSeedDto.serializer(), resp)
    }
