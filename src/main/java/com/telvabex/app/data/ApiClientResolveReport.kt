package com.telvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * POST /api/agent/reports/{id}/resolve — mark a report handled. Returns true when the backend
 * reports {ok:true}.
 */
suspend fun ApiClient.resolveReport(id: Long): Boolean = withContext(Dispatchers.IO) {
    // The body is an empty JSON object. A Long id needs no URL encoding.
    json.decodeFromString(ReportResolveResult.serializer(), postJson("$base/api/agent/reports/$id/resolve", "{}")).ok
}
