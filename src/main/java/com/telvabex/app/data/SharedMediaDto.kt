/*
 * Serializable media record whose id and type default to empty and at to null when missing.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class SharedMediaDto(
    val id: String = "",
    val type: String = "",
    val at: String? = null,
)
