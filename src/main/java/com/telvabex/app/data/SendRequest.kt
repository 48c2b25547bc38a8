package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * Property names become the JSON keys; both fields lack defaults, so decoding requires them.
 */
@Serializable
data class SendRequest(val phone: String, val text: String)
