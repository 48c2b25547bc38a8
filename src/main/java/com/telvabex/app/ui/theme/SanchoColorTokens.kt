/*
 * Holds the app's colour roles as a data class of defaulted Color values, with a small object of
 * anchors so the cream ground and the ink text are single values reused by several roles. Screens
 * read roles from an instance. Alias getters forward other role names to a stored token, and the
 * alpha-70 getters derive a translucent colour on each read. Because these are getters rather than
 * constructor parameters, a copy that overrides a base token also changes every alias and alpha
 * variant built from it.
 */
package com.telvabex.app.ui.theme

import androidx.compose.ui.graphics.Color

/** Raw palette anchors shared by several tokens. */
object ColorTokens {
    /**
     * Default for both bg and cream, so the two agree unless one is overridden on construction.
     */
    val Cream = Color(0xFFF4F1EA)
    /**
     * Default for fg, onSaffron and ink, so saffron fills carry the same dark text as the page.
     */
    val Ink = Color(0xFF211C15)
}

/**
 * Every colour role the screens read. Warm cream grounds with ink text; saffron is the brand
 * accent, green confirms, red warns. `*Dim` are pale washes behind the matching `*Text`.
 */
data class SanchoColorTokens(
    val bg: Color = ColorTokens.Cream,
    val surface: Color = Color(0xFFFBFAF6),
    val surface2: Color = Color(0xFFEDE8DD),
    val surfaceAlt: Color = Color(0xFFE6E0D3),
    val elevated: Color = Color(0xFFFFFFFF),
    val fg: Color = ColorTokens.Ink,
    val fgDim: Color = Color(0xFF4A4339),
    val muted: Color = Color(0xFF6E665A),
    val faint: Color = Color(0xFF9A9184),
    val border: Color = Color(0xFFE0D9CB),
    val borderStrong: Color = Color(0xFFC4BBAA),
    val saffron: Color = Color(0xFFF0A020),
    val onSaffron: Color = ColorTokens.Ink,
    val saffronDim: Color = Color(0xFFFCEBCB),
    val saffronText: Color = Color(0xFF9A5A00),
    val green: Color = Color(0xFF1E9E55),
    val onGreen: Color = Color(0xFFFFFFFF),
    val greenDim: Color = Color(0xFFDDF2E4),
    val greenText: Color = Color(0xFF17743F),
    val red: Color = Color(0xFFD23C2C),
    val onRed: Color = Color(0xFFFFFFFF),
    val redDim: Color = Color(0xFFFBE2DE),
    val redText: Color = Color(0xFFB02A1C),
    val accent: Color = Color(0xFF3C7DD9),
    val onAccent: Color = Color(0xFFFFFFFF),
    val accentRust: Color = Color(0xFFB8552B),
    val accentCana: Color = Color(0xFFD9542B),
    val accentCanaDeep: Color = Color(0xFF9E3414),
    val accentCanaDim: Color = Color(0xFFFBE3D9),
    val onAccentCana: Color = Color(0xFFFFFFFF),
    val turmeric: Color = Color(0xFFD9A21B),
    val sage: Color = Color(0xFF6F9A7A),
    val scrim: Color = Color(0x66000000),
    val scrimStrong: Color = Color(0xB3000000),
    val onScrim: Color = Color(0xFFFFFFFF),
    val highlight: Color = Color(0x66F0A020),
    val glassBgTint: Color = Color(0x14211C15),
    val chatInBubble: Color = Color(0xFFFFFFFF),
    val chatInBorder: Color = Color(0xFFE0D9CB),
    val chatOutBubble: Color = Color(0xFFDDF5D3),
    val chatOutBorder: Color = Color(0xFFC3E5B6),
    val callBgTop: Color = Color(0xFF123322),
    val callBgBottom: Color = Color(0xFF07130D),
    val callBar: Color = Color(0xFF24533B),
    val callFg: Color = Color(0xFFFFFFFF),
    val callMuted: Color = Color(0xFFA5C2B2),
    val onCallBg: Color = Color(0xFFFFFFFF),
    val heroTop: Color = Color(0xFF2A2118),
    val heroBottom: Color = Color(0xFF0F0B07),
    val heroAccent: Color = Color(0xFFF0A020),
    val heroGlass: Color = Color(0x33FFFFFF),
    val onHero: Color = Color(0xFFFFFFFF),
    val onHeroMuted: Color = Color(0xFFCFC6B8),
    val cream: Color = ColorTokens.Cream,
    val ink: Color = ColorTokens.Ink,
) {
    // Roles read under other names resolve to the tokens above.
    val fgMuted: Color get() = muted
    // These aliases store nothing of their own. For example, copy(faint = X) also changes fgFaint,
    // and copy(border = X) changes hairline.
    val fgFaint: Color get() = faint
    val hairline: Color get() = border
    val dangerText: Color get() = redText
    // The primary pair maps onto saffron and its ink text.
    val primary: Color get() = saffron
    val onPrimary: Color get() = onSaffron
    val onSurface: Color get() = fg
    // Reads the same token as fgMuted, so the two always match.
    val onSurfaceVariant: Color get() = muted
    val outlineVariant: Color get() = borderStrong

    // The same roles at 70% opacity, for content set back behind a mute.
    val bgAlpha70: Color get() = bg.copy(alpha = 0.7f)
    // Each read builds a new Color whose alpha is set to 0.7, replacing the token's alpha rather
    // than multiplying it. The default tokens used here are opaque, so the result is 70% opacity.
    val fgAlpha70: Color get() = fg.copy(alpha = 0.7f)
    val mutedAlpha70: Color get() = muted.copy(alpha = 0.7f)
    val surfaceAlpha70: Color get() = surface.copy(alpha = 0.7f)
    val borderAlpha70: Color get() = border.copy(alpha = 0.7f)
    // Goes through the dangerText alias, so it follows whatever redText holds.
    val dangerTextAlpha70: Color get() = dangerText.copy(alpha = 0.7f)
}
