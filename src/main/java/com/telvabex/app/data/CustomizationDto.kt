/*
 * Holds one customization choice: a key, a label and its option strings.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * Defaults let fields missing from the input decode as empty values.
 */
@Serializable
data class CustomizationDto(
    val key: String = "",
    val label: String = "",
    val options: List<String> = emptyList(),
)
