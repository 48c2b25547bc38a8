/*
 * Serializable payload of an operator, an active string and a team list; missing fields default to
 * empty.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TeamsResponse(
    val operator: String = "",
    val active: String = "",
    val teams: List<TeamDto> = emptyList(),
)
