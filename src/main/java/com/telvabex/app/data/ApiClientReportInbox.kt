/*
 * Loads the report inbox on the IO dispatcher and returns the alerts list of the decoded
 * ReportsResponse.
 */
package com.telvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** GET /api/agent/reports — the report/alert inbox. */
suspend fun ApiClient.reportInbox(): List<ReportItemDto> = withContext(Dispatchers.IO) {
    json.decodeFromString(ReportsResponse.serializer(), getBody("$base/api/agent/reports")).alerts
}
