package com.telvabex.app.data

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.serializer

/** Sets the ERP client-code link on a customer and returns the stored code. */
suspend fun ApiClient.setErpCode(code: String, phone: String): String? =
    withContext(Dispatchers.IO) {
        // code is escaped as a JSON string, so quotes inside it are safe to embed.
        val body = """{"erp_client_code":${json.encodeToString(String.serializer(), code)}}"""
        val resp = postJson("$base/api/customer/${URLEncoder.encode(phone, "UTF-8")}/erp-code", body)
        val r = json.decodeFromString(ErpCodeDto.serializer(), resp)
        // Returns the code the server reports, which is not necessarily the one sent.
        r.erp_client_code
    }
