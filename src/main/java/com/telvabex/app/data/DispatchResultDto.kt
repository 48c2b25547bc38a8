/*
 * Holds a serializable dispatch result whose sent flag depends only on count, not on ok.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode to false, zero or an empty
 * string.
 */
@Serializable
data class DispatchResultDto(
    val ok: Boolean = false,
    val count: Int = 0,
    val id: String = "",
    val error: String = "",
    val note: String = "",
) {
    /** Whether the dispatch mailed any order. */
    val sent: Boolean get() = count > 0
}
