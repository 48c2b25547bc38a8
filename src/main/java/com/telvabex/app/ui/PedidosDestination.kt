/*
 * Navigation destination content that renders PedidosScreen and ignores the back stack entry.
 */
package com.telvabex.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.telvabex.app.ui.order.PedidosScreen

internal val pedidosDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    PedidosScreen()
}
