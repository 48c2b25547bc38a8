/*
 * Serializable metric entry of label, value and sub strings, each empty when absent from decoded
 * input.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MetricStatDto(
    val label: String = "",
    val value: String = "",
    val sub: String = "",
)
