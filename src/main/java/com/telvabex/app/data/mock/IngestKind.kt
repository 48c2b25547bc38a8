/*
 * Kinds of queued ingest item, stored in IngestItem.kind.
 */
package com.telvabex.app.data.mock

enum class IngestKind { VoiceNote, Photo, Email, Edi }
