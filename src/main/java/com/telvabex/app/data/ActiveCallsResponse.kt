/*
 * Serializable list of CallDto entries; an absent "calls" field decodes as an empty list.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ActiveCallsResponse(
    val calls: List<CallDto> = emptyList()
)
