package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** A customer's dossier: the ERP client code, the facts known about them and their open tabs. */
@Serializable
data class CustomerCardDto(
    val erp_client_code: String? = null,
    val facts: List<CustomerFactDto> = emptyList(),
    val tabs: List<CustomerTabDto> = emptyList(),
)
