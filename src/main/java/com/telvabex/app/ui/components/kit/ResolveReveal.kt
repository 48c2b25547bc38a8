/*
 * Renders the body of a result card that switches between three acts picked by a phase value: an
 * animated waveform of bars, a transcript with highlighted, tappable tokens, and a read-only list
 * of detected order lines. ResolveReveal draws the card's frame and passes the phase to
 * AnimatedContent, which composes one private act per phase. WaveformAct samples bar heights from
 * waveformFor and redraws them as an infinite pulse runs. WordsAct marks token matches in the
 * transcript and reports a tapped token through the caller's callback, while LinesAct hands each
 * line to TableRow.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.mock.OrderLine
import com.telvabex.app.ui.components.waveformFor
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.reducedMotion
import com.telvabex.app.ui.theme.tokens
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The Resolve flow’s crossfading act for the result body. [phase] selects
 * the waveform, the underlined-words transcript, or the detected lines,
 * and [AnimatedContent] crossfades + vertically slides between phases.
 *
 * Any other phase has no act of its own, so the reveal card stays empty.
 */
@Composable
fun ResolveReveal(
    phase: ResolvePhase,
    transcript: String,
    lines: List<OrderLine>,
    modifier: Modifier = Modifier,
    sourceUrl: String? = null,
    uncertainTokens: List<String> = emptyList(),
    onUncertainTokenClick: (String) -> Unit = {},
) {
    val tk = tokens()
    val shape = RoundedCornerShape(tk.radius.card)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(tk.color.elevated)
            .border(1.dp, tk.color.border, shape)
            .padding(tk.space.lg),
    ) {
        // Each phase change runs enter and exit together: the incoming act rises from one sixth of
        // its height below (a 600px act starts 100px low) while fading in, and the outgoing act
        // moves up by a sixth of its own height while fading out.
        AnimatedContent(
            targetState = phase,
            label = "resolveReveal",
            transitionSpec = {
                (slideInVertically(tween(tk.motion.durStandard)) { it / 6 } +
                    fadeIn(tween(tk.motion.durStandard))) togetherWith
                    (slideOutVertically(tween(tk.motion.durStandard)) { -it / 6 } +
                        fadeOut(tween(tk.motion.durStandard)))
            },
        ) { current ->
            when (current) {
                ResolvePhase.Waveform -> WaveformAct(sourceUrl)
                ResolvePhase.Words -> WordsAct(transcript, uncertainTokens, onUncertainTokenClick)
                ResolvePhase.Lines -> LinesAct(lines)
            }
        }
    }
}

@Composable
private fun WaveformAct(sourceUrl: String?) {
    val tk = tokens()
    // Keyed on sourceUrl, so the bar fractions are computed again only when the URL changes, not
    // on every pulse frame.
    val fractions = remember(sourceUrl) { waveformFor(sourceUrl) }
    val reduced = reducedMotion()
    val transition = rememberInfiniteTransition(label = "listen")
    // Swings between 0.4 and 1 and back, 700 ms each way, so the filled edge sweeps from 40% to
    // the full width.
    val pulse by transition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(700), RepeatMode.Reverse),
        label = "listen.pulse",
    )

    // Drives the filled prefix edge of the sweep; fixed when motion is reduced.
    val progress = if (reduced) 0.7f else pulse

    Column(verticalArrangement = Arrangement.spacedBy(tk.space.md)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(tk.button.md)
                    .clip(CircleShape)
                    .background(tk.color.saffronDim),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Rounded.GraphicEq,
                    contentDescription = null,
                    modifier = Modifier.size(tk.icon.md),
                    tint = tk.color.saffronText,
                )
            }
            Spacer(Modifier.width(tk.space.sm))
            Text(
                text = "Listening to the note…",
                color = tk.color.muted,
                style = SanchoType.label,
            )
        }
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(WaveformSpec.waveHeight),
        ) {
            val barW = WaveformSpec.barW.toPx()
            val gap = WaveformSpec.barGap.toPx()
            val bar = barW + gap
            val minH = WaveformSpec.barMin.toPx()
            val maxH = WaveformSpec.barMax.toPx()
            // Fits as many whole bar-plus-gap slots as the width holds: with 6px bars and 4px
            // gaps, 300px gives 30 bars, and a narrow canvas still gets one.
            val count = (size.width / bar).toInt().coerceAtLeast(1)
            val centerY = size.height / 2f
            val edge = progress * size.width
            for (j in 0 until count) {
                val x = j * bar + bar / 2f
                // Spreads the bars evenly over the fraction list: with 30 bars and 60 fractions,
                // bar 1 maps to round(1/29*59) = 2 and bar 29 to 59; when count is 1 the divisor
                // is kept at 1, so the only bar reads index 0.
                val src = (j.toFloat() / (count - 1).coerceAtLeast(1) *
                    (fractions.size - 1)).roundToInt().coerceIn(0, fractions.lastIndex)
                // Scales each bar by 0.7 to 1.0, with a phase that differs per bar and shifts with
                // progress; under reduced motion progress stays at 0.7, so the bars stay still.
                val breathe = 0.7f + 0.3f * sin(j * 0.5f + progress * 6f)
                // Clamped so a zero fraction still draws a minH stub and no bar grows past maxH.
                val h = (minH + (maxH - minH) * fractions[src] * breathe).coerceIn(minH, maxH)
                drawLine(
                    color = if (x <= edge) tk.color.saffron else tk.color.faint,
                    start = Offset(x, centerY - h / 2f),
                    end = Offset(x, centerY + h / 2f),
                    strokeWidth = barW,
                    cap = StrokeCap.Round,
                )
            }
        }
    }
}

@Composable
private fun WordsAct(
    transcript: String,
    uncertain: List<String>,
    onTokenClick: (String) -> Unit = {},
) {
    val tk = tokens()
    Column(verticalArrangement = Arrangement.spacedBy(tk.space.sm)) {
        SectionLabel("Transcript")
        val tag = "uncertain"
        val annotated = buildAnnotatedString {
            append(transcript)
            // Empty tokens are skipped because indexOf of an empty string returns `from` itself,
            // so `end` would never move past it and the loop would not end.
            uncertain.filter { it.isNotEmpty() }.forEach { token ->
                var from = 0
                while (true) {
                    // Matching is case-sensitive and also finds tokens inside longer words, so the
                    // token "ham" marks part of "graham".
                    val idx = transcript.indexOf(token, from)
                    if (idx < 0) break
                    val end = idx + token.length
                    addStyle(
                        SpanStyle(
                            color = tk.color.redText,
                            textDecoration = TextDecoration.Underline,
                        ),
                        idx,
                        end,
                    )
                    // The annotation stores the token itself, which is what the tap handler passes
                    // on, and it spans exactly the styled range.
                    addStringAnnotation(tag, token, idx, end)
                    // Searching again from the end of the match marks every occurrence once,
                    // without overlaps: "aaaa" with token "aa" marks 0..2 and 2..4.
                    from = end
                }
            }
        }
        // A tap looks up annotations that cover the tapped character; a tap outside any token
        // finds none and does nothing, and where spans overlap only the first annotation returned
        // is reported.
        ClickableText(
            text = annotated,
            style = SanchoType.body.copy(color = tk.color.fg),
            onClick = { offset ->
                annotated.getStringAnnotations(tag, offset, offset)
                    .firstOrNull()?.let { onTokenClick(it.item) }
            },
        )
    }
}

@Composable
private fun LinesAct(lines: List<OrderLine>) {
    val tk = tokens()
    Column(verticalArrangement = Arrangement.spacedBy(tk.space.xs)) {
        // The count shown is the size of the list, so an empty list shows a count of 0 and no rows
        // beneath it.
        SectionLabel("Detected lines", count = lines.size)
        Spacer(Modifier.height(tk.space.xxs))
        // Rows are built with editable set to false, so this act only shows the lines.
        lines.forEach { line -> TableRow(line, editable = false) }
    }
}

@Preview(name = "ResolveReveal lines", group = "Components", showBackground = true)
@Composable
private fun ResolveRevealPreview() {
    SanchoTheme { }
}
