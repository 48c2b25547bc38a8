/*
 * Colours text by confidence level and draws a sine-shaped underline under low-confidence text.
 * ConfidenceText gets its colour from confidenceColor and adds wavyUnderline plus bottom padding
 * to the caller's modifier only for Low. The preview shows all three levels inside the theme.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.mock.Confidence
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.tokens
import kotlin.math.sin

/** Text colour for a confidence level: foreground for high, saffron for medium, red for low. */
@Composable
fun confidenceColor(confidence: Confidence): Color {
    val t = tokens()
    return when (confidence) {
        Confidence.High -> t.color.fg
        Confidence.Medium -> t.color.saffronText
        Confidence.Low -> t.color.redText
    }
}

/**
 * Draws a wavy underline behind the content: a path along the bottom edge
 * whose vertical position is offset by a small sine.
 */
fun Modifier.wavyUnderline(
    color: Color,
    amplitude: Float = 1.6f,
    wavelength: Float = 6f,
    strokeWidth: Float = 1.6f,
): Modifier = drawWithCache {
    val w = size.width
    // The baseline sits one amplitude above the bottom, so the wave's lowest points land exactly
    // on the bottom edge. For example, height 20 and amplitude 1.6 give a baseline of 18.4 and
    // troughs at 20.
    val baseline = size.height - amplitude
    val path = Path().apply {
        var x = 0f
        moveTo(x, baseline)
        // Approximate the sine with a polyline, one segment per unit of x.
        val seg = 1f
        // Points fall on whole units of x, so for a width of 10.5 the last point is at x = 10.
        while (x <= w) {
            // One full wave spans each wavelength. With wavelength 6, x = 1.5 gives sin(π/2) = 1,
            // so y = baseline + amplitude.
            val y = baseline + sin((x / wavelength) * 2f * Math.PI.toFloat()) * amplitude
            lineTo(x, y)
            x += seg
        }
    }
    val style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
    // The path and stroke are cached until the size changes. Drawing behind keeps the text on top.
    onDrawBehind { drawPath(path, color, style = style) }
}

@Composable
fun ConfidenceText(
    text: String,
    confidence: Confidence,
    modifier: Modifier = Modifier,
    style: TextStyle = SanchoType.body,
) {
    val t = tokens()
    val colour = confidenceColor(confidence)
    val m = if (confidence == Confidence.Low) {
        // The underline is applied outside the padding, so its area includes the 2dp gap where the
        // wave is drawn.
        modifier.wavyUnderline(t.color.red).padding(bottom = 2.dp)
    } else modifier
    Text(text = text, style = style, color = colour, modifier = m)
}

@Preview(widthDp = 320, backgroundColor = 0xFF080B14)
@Composable
private fun ConfidenceTextPreview() {
    SanchoTheme {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            ConfidenceText("High confidence row", Confidence.High)
            ConfidenceText("Medium confidence row", Confidence.Medium)
            ConfidenceText("Low confidence row", Confidence.Low)
        }
    }
}
