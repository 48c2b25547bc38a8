/*
 * Send result; each field has a default, so absent JSON keys still decode.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class SendResponse(
    val ok: Boolean = false,
    val sid: String = ""
)
