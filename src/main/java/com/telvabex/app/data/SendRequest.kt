package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * Property names become the JSON keys; phone and text lack defaults, so decoding requires them.
 * reply_to_wa_id names the WhatsApp message a reply quotes.
 */
@Serializable
data class SendRequest(val phone: String, val text: String, val reply_to_wa_id: String? = null)
