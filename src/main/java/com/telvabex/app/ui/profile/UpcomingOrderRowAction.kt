/*
 * Holds a row action that does nothing when invoked.
 */
package com.telvabex.app.ui.profile

private val UpcomingOrderRowAction: () -> Unit = {}
