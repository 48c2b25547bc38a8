package com.telvabex.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** Something the agent proposes; payload carries the kind-specific details. */
@Serializable
data class RecommendationDto(
    val id: String = "",
    val kind: String = "",
    val payload: JsonObject = JsonObject(emptyMap()),
)
