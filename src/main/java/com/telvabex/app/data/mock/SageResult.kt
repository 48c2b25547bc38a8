/*
 * Sage outcome: Ok carries a delivery note, Error carries a reason.
 */
package com.telvabex.app.data.mock

sealed interface SageResult {
    data class Ok(val deliveryNote: String) : SageResult
    data class Error(val reason: String) : SageResult
}
