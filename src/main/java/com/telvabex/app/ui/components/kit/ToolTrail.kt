/*
 * Draws a bordered card that summarises a run of tool steps and can be tapped open to list each
 * step. ToolTrail keeps an expanded flag in remembered local state, and tapping the header flips
 * it. That one flag drives both the chevron's rotation animation and the AnimatedVisibility that
 * shows or hides the step list. Each step is drawn by StepRow, which picks its dot and text
 * colours from the step's running and done flags. A preview renders sample steps inside
 * SanchoTheme.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * ToolTrail — a collapsible row that lists the steps that were taken.
 *
 * Collapsed (default): check badge, summary, step count and a chevron.
 * Expanded: a hairline followed by one dotted row per step.
 */
@Composable
fun ToolTrail(
    summary: String,
    steps: List<ToolStep>,
    modifier: Modifier = Modifier,
    initiallyExpanded: Boolean = false,
) {
    val t = tokens()
    // initiallyExpanded is read only when this state is first created, and remember has no key, so
    // later changes to the parameter do not reopen or close the card.
    var expanded by remember { mutableStateOf(initiallyExpanded) }
    // The angle animates between 0 and 180 degrees, so ExpandMore points down while collapsed and
    // flips up once expanded; rotate reads the value below.
    val chevron by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = t.motion.standard,
        label = "toolTrail.chevron",
    )

    // Clip and border use the same rounded shape, so fill and outline share corners; clip comes
    // before background so the fill is cut to that shape.
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface2)
            .border(1.dp, t.color.border, RoundedCornerShape(t.radius.card)),
    ) {
        // Header row: check badge · summary · step count · chevron.
        Row(
            Modifier
                .fillMaxWidth()
                .squishClick(onClick = { expanded = !expanded })
                .padding(t.space.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(20.dp)
                    .clip(CircleShape)
                    .background(t.color.greenDim),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Rounded.Check,
                    contentDescription = null,
                    modifier = Modifier.size(13.dp),
                    tint = t.color.greenText,
                )
            }
            Spacer(Modifier.width(t.space.sm))
            // weight(1f) gives the summary the leftover width, which pushes the count and chevron
            // against the right edge.
            Text(
                summary,
                modifier = Modifier.weight(1f),
                style = SanchoType.bodySm,
                color = t.color.muted,
            )
            Spacer(Modifier.width(t.space.sm))
            // The count is the list size whatever each step's done or running state; with an empty
            // list it shows 0, and expanding shows only the hairline.
            Text(
                "${steps.size}",
                style = SanchoType.dataSm,
                color = t.color.faint,
            )
            Spacer(Modifier.width(t.space.xs))
            // The description follows the state, so screen readers announce the action a tap will
            // take; the badge and step icons pass null as decorative.
            Icon(
                Icons.Rounded.ExpandMore,
                contentDescription = if (expanded) "Collapse" else "View steps",
                modifier = Modifier.size(20.dp).rotate(chevron),
                tint = t.color.faint,
            )
        }

        // While collapsed, the step list leaves composition entirely; toggling grows and fades it
        // in, or shrinks and fades it out.
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut(),
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(start = t.space.lg, end = t.space.md, bottom = t.space.md),
                verticalArrangement = Arrangement.spacedBy(t.space.sm),
            ) {
                // 1px hairline above the step list.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(t.color.border),
                )
                // spacedBy also places sm gaps around this spacer, so the hairline sits sm + xxs +
                // sm above the first step.
                Spacer(Modifier.height(t.space.xxs))
                // Steps render in list order with no keys.
                steps.forEach { step -> StepRow(step) }
            }
        }
    }
}

@Composable
private fun StepRow(step: ToolStep) {
    val t = tokens()
    Row(verticalAlignment = Alignment.CenterVertically) {
        // running is tested first, so a step with both running and done true shows saffron; a step
        // with neither shows faint as pending.
        val color = when {
            step.running -> t.color.saffron
            step.done -> t.color.green
            else -> t.color.faint
        }
        Box(
            Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(color),
        )
        Spacer(Modifier.width(t.space.md))
        // With a null icon, both the icon and its trailing spacer are skipped, so the label
        // follows the dot gap directly.
        step.icon?.let {
            Icon(
                it,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = t.color.muted,
            )
            Spacer(Modifier.width(t.space.sm))
        }
        // Only the running step's label uses fg; done and pending labels share muted.
        Text(
            step.label,
            style = SanchoType.bodySm,
            color = if (step.running) t.color.fg else t.color.muted,
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF0B1020)
@Composable
private fun ToolTrailPreview() = SanchoTheme {
    Box(Modifier.background(tokens().color.bg).padding(tokens().space.lg)) {
        // The card starts collapsed, so only the header shows, with a count of 3; expanding shows
        // two green dots and one saffron dot.
        ToolTrail(
            summary = "Used 2 tools",
            steps = listOf(
                ToolStep("Search products", done = true, icon = Icons.Rounded.Search),
                ToolStep("Verify in stock", done = true),
                ToolStep("Render product cards", running = true),
            ),
        )
    }
}
