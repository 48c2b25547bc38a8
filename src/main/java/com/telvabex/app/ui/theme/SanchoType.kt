/*
 * Holds the type ramp as fixed TextStyle values in an object, alongside a monospace family, a
 * default body style and a Material Typography that points Material roles at ramp entries. Styles
 * for figures set the "tnum" feature so digits take equal widths. Several entries are copies of
 * another entry with one change, so edits to body or caption carry into them. Material labelLarge
 * and labelMedium both resolve to labelSm.
 */
package com.telvabex.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/** Tabular figures keep digits in columns for prices, quantities and times. */
private const val TNUM = "tnum"

/** Monospace face for codes, SKUs and file names. */
val sanchoMono: FontFamily = FontFamily.Monospace

/** The app's type ramp: display → micro, plus data styles with tabular figures. */
object SanchoType {
    /**
     * Negative tracking tightens the large sizes: −0.02em at 32sp is about −0.64sp.
     */
    val displayXl = TextStyle(fontSize = 32.sp, lineHeight = 38.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.02).em)
    val display = TextStyle(fontSize = 26.sp, lineHeight = 32.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.01).em)
    val title = TextStyle(fontSize = 20.sp, lineHeight = 26.sp, fontWeight = FontWeight.SemiBold)
    val heading = TextStyle(fontSize = 15.sp, lineHeight = 20.sp, fontWeight = FontWeight.SemiBold)
    val bodyLg = TextStyle(fontSize = 16.sp, lineHeight = 23.sp)
    val body = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
    /**
     * The same TextStyle instance as body, not a copy.
     */
    val bodyMd = body
    /**
     * Keeps body's 14/20 metrics and adds Medium weight.
     */
    val bodyMedium = body.copy(fontWeight = FontWeight.Medium)
    /**
     * bodySm (13sp) and bodySmall (12sp) differ despite the similar names. sanchoTypography maps
     * bodyMedium to bodySm and bodySmall to bodySmall.
     */
    val bodySm = TextStyle(fontSize = 13.sp, lineHeight = 18.sp)
    val bodySmall = TextStyle(fontSize = 12.sp, lineHeight = 17.sp)
    val button = TextStyle(fontSize = 14.sp, lineHeight = 18.sp, fontWeight = FontWeight.SemiBold)
    val label = TextStyle(fontSize = 13.sp, lineHeight = 17.sp, fontWeight = FontWeight.Medium)
    /**
     * 0.02em at 11.5sp adds about 0.23sp of tracking.
     */
    val labelSm = TextStyle(fontSize = 11.5.sp, lineHeight = 15.sp, fontWeight = FontWeight.Medium, letterSpacing = 0.02.em)
    /**
     * Same metrics as caption, but a separate value, so the two can diverge.
     */
    val sublabel = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
    val caption = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
    val captionStrong = caption.copy(fontWeight = FontWeight.SemiBold)
    /**
     * Keeps caption's size and only switches digits to tabular widths.
     */
    val captionTabular = caption.copy(fontFeatureSettings = TNUM)
    /**
     * Wide tracking for small caps-style labels: 0.08em at 11sp is about 0.88sp.
     */
    val kicker = TextStyle(fontSize = 11.sp, lineHeight = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.08.em)
    val micro = TextStyle(fontSize = 10.sp, lineHeight = 12.sp, fontWeight = FontWeight.Medium)
    /**
     * All three data styles set TNUM so columns of prices and quantities line up.
     */
    val dataLg = TextStyle(fontSize = 18.sp, lineHeight = 22.sp, fontWeight = FontWeight.SemiBold, fontFeatureSettings = TNUM)
    val data = TextStyle(fontSize = 14.sp, lineHeight = 19.sp, fontWeight = FontWeight.Medium, fontFeatureSettings = TNUM)
    val dataSm = TextStyle(fontSize = 12.sp, lineHeight = 16.sp, fontFeatureSettings = TNUM)
}

/** Body text that children get from LocalTextStyle. */
val sanchoBodyStyle: TextStyle = SanchoType.body

/** Material roles mapped onto the Sancho ramp. */
val sanchoTypography = Typography(
    headlineLarge = SanchoType.display,
    titleLarge = SanchoType.title,
    titleMedium = SanchoType.heading.copy(fontWeight = FontWeight.Medium),
    titleSmall = SanchoType.label,
    bodyLarge = SanchoType.body,
    bodyMedium = SanchoType.bodySm,
    bodySmall = SanchoType.bodySmall,
    labelLarge = SanchoType.labelSm,
    labelMedium = SanchoType.labelSm,
    labelSmall = SanchoType.micro,
)
