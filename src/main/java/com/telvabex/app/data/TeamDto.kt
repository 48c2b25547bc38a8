package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** A team the operator belongs to, with their role in it. */
@Serializable
data class TeamDto(
    val slug: String = "",
    val name: String = "",
    val city: String = "",
    val role: String = "",
)
