/*
 * Wraps the catalogue's SKU list for kotlinx serialization decoding.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * A missing skus field decodes as an empty list.
 */
@Serializable
data class CatalogueResponse(
    val skus: List<SkuDto> = emptyList(),
)
