package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** Franja horaria de llamadas. */
@Serializable
data class CallWindow(
    val days: List<Int> = listOf(0, 1, 2, 3, 4, 5, 6),
    val start: Int = 0,
    val end: Int = 240,
)
