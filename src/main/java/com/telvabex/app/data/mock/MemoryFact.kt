package com.telvabex.app.data.mock

/**
 * A memory entry. It records the fact, where it came from, and for which customer,
 * so it can be traced and edited or forgotten.
 */
data class MemoryFact(
    val id: String,
    val statement: String,
    val source: MemorySource,
    val sourceLabel: String,
    val customerId: String,
    val savedAtMillis: Long,
)
