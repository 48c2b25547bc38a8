package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** One column of the exported Excel: its header, the order field it shows and its position. */
@Serializable
data class ExcelColumnDto(
    val header: String = "",
    val field: String = "",
    val index: Int = 0,
)
