/*
 * Wraps onOpenDocument in a new lambda that calls it each time.
 */
package com.telvabex.app.ui.order

private fun forwardOpenDocument(onOpenDocument: () -> Unit): () -> Unit = { onOpenDocument() }
