/*
 * Builds a lambda that sets the given state to true when invoked.
 */
package com.telvabex.app.ui.order

import androidx.compose.runtime.MutableState

private fun openDocumentFallbackAction(documentOpen: MutableState<Boolean>): () -> Unit = { documentOpen.value = true }
