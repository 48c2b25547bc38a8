package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** A customer's dossier: the ERP client code and the facts known about them. */
@Serializable
data class CustomerCardDto(
    val erp_client_code: String? = null,
    val facts: List<CustomerFactDto> = emptyList(),
)
