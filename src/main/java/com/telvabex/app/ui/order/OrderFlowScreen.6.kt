package com.telvabex.app.ui.order

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.mock.Order
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.components.kit.OrderCard
import com.telvabex.app.ui.components.kit.SectionLabel
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * Settled state of a detected order. Every action waits for revealComplete, and composer requests
 * ignore their argument and open the document.
 */
@Composable
private fun SettledCard(
    order: Order,
    fullLineCount: Int,
    revealComplete: Boolean,
    onOpenDocument: () -> Unit,
    onApprove: () -> Unit,
) {
    val t = tokens()
    Column(verticalArrangement = Arrangement.spacedBy(t.space.sm)) {
        SectionLabel("Order detected")

        // Card actions stay disabled until the reveal has finished.
        OrderCard(
            order = order,
            onOpenDocument = if (revealComplete) onOpenDocument else null,
            onApproveGoods = if (revealComplete) onApprove else null,
            onOpenComposer = if (revealComplete) { _ -> onOpenDocument() } else null,
        )

        // Affordance — fades in below, after reveal completes.
        AnimatedVisibility(
            visible = revealComplete,
            enter = fadeIn(tween(t.motion.durStandard)),
        ) {
            // Clip comes before border and squishClick so the press effect follows the rounded
            // corners. Padding is applied after the click modifier, so the padded area is part of
            // the tap target. This row is shown through AnimatedVisibility rather than a nulled
            // callback, so it needs no gate of its own.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(t.radius.base))
                    .border(
                        1.dp,
                        t.color.border,
                        RoundedCornerShape(t.radius.base),
                    )
                    .squishClick(onClick = {
                        onOpenDocument()
                    })
                    .padding(horizontal = t.space.md, vertical = t.space.md),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // weight(1f) takes the leftover width, which pushes the icon to the far end
                // despite Arrangement.Start.
                Text(
                    "View all $fullLineCount items",
                    style = SanchoType.label,
                    color = t.color.fg,
                    modifier = Modifier.weight(1f),
                )
                // The icon is decorative because the text already names the action.
                Icon(
                    Icons.AutoMirrored.Rounded.ArrowForward,
                    contentDescription = null,
                    tint = t.color.muted,
                    modifier = Modifier.size(18.dp),
                )
            }
        }
    }
}
