/*
 * Serializable record for one customer tab item.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * due_at and timer may be null and default to null when absent.
 */
@Serializable
data class CustomerTabDto(
    val id: Long = 0,
    val kind: String = "",
    val text: String = "",
    val due_at: String? = null,
    val timer: String? = null,
)
