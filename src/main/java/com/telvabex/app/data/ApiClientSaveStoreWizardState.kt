package com.telvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * POST /api/agent/storefront/wizard-state — save the storefront wizard state.
 * Returns the parsed JSON response object.
 */
suspend fun ApiClient.saveStoreWizardState(state: JsonObject): JsonObject = withContext(Dispatchers.IO) {
    // A response that is not a JSON object makes jsonObject throw IllegalArgumentException.
    json.parseToJsonElement(postJson("$base/api/agent/storefront/wizard-state", state.toString())).jsonObject
}
