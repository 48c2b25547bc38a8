/*
 * Tab entry pairing a navigation route with its label and icon.
 */
package com.telvabex.app.ui

internal data class Tab(val route: String, val label: String, val icon: TabIcon)
