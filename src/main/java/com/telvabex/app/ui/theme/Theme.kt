package com.telvabex.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.material3.LocalTextStyle

/**
 * The Sancho `ColorScheme` mapping: each Sancho colour token is bound to a
 * Material 3 slot; `saffronText` lands in `tertiary`, the rest map by role.
 */
private val colorTokens = SanchoColorTokens()

/**
 * Built once at file level from a single token instance. Slots not named here keep the
 * `lightColorScheme` defaults.
 */
private val SanchoColors: ColorScheme = lightColorScheme(
    primary = colorTokens.saffron,
    onPrimary = colorTokens.onSaffron,
    secondary = colorTokens.green,
    onSecondary = colorTokens.onGreen,
    tertiary = colorTokens.saffronText,
    background = colorTokens.bg,
    onBackground = colorTokens.fg,
    surface = colorTokens.surface,
    onSurface = colorTokens.fg,
    surfaceVariant = colorTokens.surface2,
    onSurfaceVariant = colorTokens.muted,
    error = colorTokens.red,
    onError = colorTokens.onRed,
    outline = colorTokens.border,
    outlineVariant = colorTokens.borderStrong,
    scrim = colorTokens.scrim,
)

/**
 * The app theme root: a Material 3 [MaterialTheme] with the Sancho colour scheme
 * and typography, wrapping a [CompositionLocalProvider] that vends the token
 * groups and the default body [LocalTextStyle] to every child.
 */
@Composable
fun SanchoTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = SanchoColors,
        typography = sanchoTypography,
    ) {
        // This provider sits inside MaterialTheme so its LocalTextStyle replaces the default text
        // style that MaterialTheme sets from its typography.
        CompositionLocalProvider(
            LocalSanchoTokens provides SanchoTokens(),
            LocalTextStyle provides sanchoBodyStyle,
            content = content,
        )
    }
}
