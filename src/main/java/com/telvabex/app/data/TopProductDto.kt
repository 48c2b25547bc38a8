/*
 * Serializable product entry with a nullable sku_id, a name and a share, each defaulting when
 * absent.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TopProductDto(
    val sku_id: String? = null,
    val name: String = "",
    val share: Double = 0.0,
)
