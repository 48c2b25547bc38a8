package com.telvabex.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Marks the document as open.
 */
private fun openDocumentAction(documentOpen: MutableState<Boolean>): () -> Unit = { documentOpen.value = true }
