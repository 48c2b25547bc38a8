package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** One fact in a dossier; a dead fact no longer holds. */
@Serializable
data class CustomerFactDto(
    val kind: String = "",
    val text: String = "",
    val dead: Boolean = false,
)
