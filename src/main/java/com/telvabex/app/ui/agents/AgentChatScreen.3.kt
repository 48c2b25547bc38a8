package com.telvabex.app.ui.agents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.AgentChip
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Assistant chat bubble: its text, the config confirmation, the widget preview and the action chips.
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AssistantBubble(
    text: String,
    chips: List<AgentChip>,
    widgetHtml: String?,
    applied: AppliedConfig?,
    onChip: (AgentChip) -> Unit,
) {
    val t = tokens()
    Column(verticalArrangement = Arrangement.spacedBy(t.space.sm)) {
        // Blank or whitespace-only text skips the bubble entirely, so the preview or chips can
        // appear on their own.
        if (text.isNotBlank()) {
            Row(Modifier.fillMaxWidth(), Arrangement.Start, Alignment.Top) {
                // Only the top-start corner uses the small radius, so the corner nearest the start
                // edge stays sharper than the other three.
                Surface(
                    modifier = Modifier.widthIn(max = 320.dp),
                    shape = RoundedCornerShape(t.radius.sm, t.radius.card, t.radius.card, t.radius.card),
                    color = t.color.chatInBubble,
                    border = BorderStroke(t.stroke.hairline, t.color.chatInBorder),
                ) {
                    Text(
                        text = text,
                        modifier = Modifier.padding(horizontal = t.space.md, vertical = t.space.sm),
                        color = t.color.fg,
                        style = SanchoType.bodySm,
                    )
                }
            }
        }
        if (applied != null) ConfigConfirmation(applied)
        if (widgetHtml != null) {
            // Fixed-height phone preview of the widget.
            Box(Modifier.height(380.dp), contentAlignment = Alignment.TopStart) {
                // Height is fixed first and width follows from the ratio, so the 380dp height
                // gives a frame about 182dp wide (380 × 0.48). Without
                // matchHeightConstraintsFirst, the width constraint would be tried first and could
                // distort the frame.
                PhoneFrame(Modifier.fillMaxHeight().aspectRatio(0.48f, matchHeightConstraintsFirst = true)) {
                    ChatWidgetWeb(widgetHtml, Modifier.fillMaxSize())
                }
            }
        }
        // An empty list adds no row, so no extra spacedBy gap appears below.
        if (chips.isNotEmpty()) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(t.space.xs),
                verticalArrangement = Arrangement.spacedBy(t.space.xs),
            ) {
                // Each chip's callback passes back that same chip.
                chips.forEach { c -> ActionChip(c) { onChip(c) } }
            }
        }
    }
}
