/*
 * Renders one remembered fact as a bordered card: the statement, then a small source icon with its
 * label, then optional Edit and Forget actions. MemoryReceipt draws the card and picks the icon
 * through sourceIcon. Each action is drawn by ReceiptAction, which plays a haptic and then calls
 * the caller's callback. All colors, spacing and radii come from the theme tokens.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.EditNote
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material.icons.rounded.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.mock.MemoryFact
import com.telvabex.app.data.mock.MemorySource
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens

/** Source icon per fact. */
private fun sourceIcon(source: MemorySource): ImageVector = when (source) {
    // This when has no else branch, so it must cover every MemorySource case; adding a new source
    // will not compile until it has an icon here.
    MemorySource.VoiceNote -> Icons.Rounded.Mic
    MemorySource.Order -> Icons.AutoMirrored.Rounded.ReceiptLong
    MemorySource.Photo -> Icons.Rounded.PhotoCamera
    MemorySource.Manual -> Icons.Rounded.PushPin
}

/**
 * A "memory receipt" — one learned fact with its source. Optional
 * [onEdit] / [onForget] show inline actions.
 */
@Composable
fun MemoryReceipt(
    fact: MemoryFact,
    modifier: Modifier = Modifier,
    onEdit: (() -> Unit)? = null,
    onForget: (() -> Unit)? = null,
) {
    val t = tokens()
    val haptics = rememberHaptics()
    // clip comes before background, so the fill is cut to the rounded card shape. The border
    // reuses the same radius so its outline matches. Padding is applied last, so content sits
    // inside the border.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(1.dp, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.lg),
        verticalArrangement = Arrangement.spacedBy(t.space.sm),
    ) {
        Text(text = fact.statement, color = t.color.fg, style = SanchoType.body)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative (no content description), because the source label beside it
            // carries the meaning.
            Icon(
                imageVector = sourceIcon(fact.source),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = t.color.faint,
            )
            Spacer(Modifier.width(t.space.xs))
            Text(text = fact.sourceLabel, color = t.color.faint, style = SanchoType.caption)
        }
        // The action row is left out entirely when neither callback is given, so read-only
        // receipts have no empty row and no extra spacing.
        if (onEdit != null || onForget != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(t.space.sm), verticalAlignment = Alignment.Top) {
                if (onEdit != null) ReceiptAction("Edit", Icons.Rounded.EditNote, t.color.muted) {
                    // The tap haptic fires before onEdit, so feedback comes even if the callback
                    // moves to another screen.
                    haptics.tap(); onEdit()
                }
                // Forget is drawn as text only (useIcon = false) in the danger color, and it uses
                // the warning haptic to mark a destructive action.
                if (onForget != null) ReceiptAction("Forget", Icons.Rounded.EditNote, t.color.dangerText, useIcon = false) {
                    haptics.warning(); onForget()
                }
            }
        }
    }
}

@Composable
private fun ReceiptAction(
    label: String,
    icon: ImageVector,
    color: Color,
    useIcon: Boolean = true,
    onClick: () -> Unit,
) {
    val t = tokens()
    // clip comes before squishClick, so the press feedback stays inside the pill shape. Padding
    // comes after it, so the padded area is also tappable.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .clip(RoundedCornerShape(t.radius.pill))
            .squishClick(onClick = onClick)
            .padding(horizontal = t.space.md, vertical = t.space.xs),
    ) {
        // The icon and its spacer are skipped together, so a text-only action has no leading gap.
        if (useIcon) {
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = color)
            Spacer(Modifier.width(t.space.xs))
        }
        Text(text = label, color = color, style = SanchoType.label)
    }
}

/**
 * The sample fact passes both callbacks, so the preview shows the action row.
 */
@Preview
@Composable
private fun MemoryReceiptPreview() {
    SanchoTheme {
        MemoryReceipt(
            fact = MemoryFact("1", "Likes samosa without chutney", MemorySource.VoiceNote, "voice note · 3 days ago", "cust-1", 0L),
            onEdit = {}, onForget = {},
        )
    }
}
