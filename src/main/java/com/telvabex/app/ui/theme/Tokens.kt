package com.telvabex.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Without a provider, reads get a default SanchoTokens(). Because it is static, a changed value
 * recomposes the whole provided subtree, not just readers.
 */
val LocalSanchoTokens = staticCompositionLocalOf { SanchoTokens() }

@Composable
fun tokens(): SanchoTokens = LocalSanchoTokens.current

/** Theme accessor — reads the provided LocalSanchoTokens. */
val MaterialTheme.sancho: SanchoTokens
    @Composable get() = LocalSanchoTokens.current

/**
 * Concentric corner rule: an inner surface's corner radius is its container's radius
 * minus the gap between them, never below zero.
 */
fun concentricRadius(outer: Dp, gap: Dp): Dp =
    (outer - gap).coerceAtLeast(0.dp)
