/*
 * Streams queued ingest items as a flow and looks one up by id.
 */
package com.telvabex.app.data.mock

import kotlinx.coroutines.flow.Flow

/** The ingest queue. */
interface IngestSource {
    fun items(): Flow<List<IngestItem>>
    fun item(id: String): IngestItem?
}
