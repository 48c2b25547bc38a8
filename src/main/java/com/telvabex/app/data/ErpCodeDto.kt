package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** The ERP client code stored for a customer, null when none is linked. */
@Serializable
data class ErpCodeDto(val erp_client_code: String? = null)
