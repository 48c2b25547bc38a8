package com.telvabex.app.ui.conversation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Top bar shown above the conversation while messages are selected.
@Composable
private fun SelectionBar(
    starred: Boolean,
    overflowOpen: Boolean,
    onClear: () -> Unit,
    onReply: () -> Unit,
    onStar: () -> Unit,
    onDelete: () -> Unit,
    onCopy: () -> Unit,
    onForward: () -> Unit,
    onToggleOverflow: () -> Unit,
    onOverflowAction: (String) -> Unit,
) {
    val t = tokens()
    Surface(color = t.color.surface, shadowElevation = t.elevation.hairline) {
        Row(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(t.button.lg + t.space.sm)
                .padding(start = t.space.xs, end = t.space.xxs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BarIcon(Icons.AutoMirrored.Filled.ArrowBack, "Clear selection", onClear)
            Spacer(Modifier.width(t.space.sm))
            Text("1", color = t.color.fg, style = SanchoType.title)
            // The weighted spacer pushes all actions to the end edge.
            Spacer(Modifier.weight(1f))
            BarIcon(Icons.AutoMirrored.Filled.Reply, "Reply", onReply)
            BarIcon(if (starred) Icons.Filled.Star else Icons.Filled.StarBorder, "Star", onStar)
            BarIcon(Icons.Filled.DeleteOutline, "Delete", onDelete)
            BarIcon(Icons.Filled.ContentCopy, "Copy", onCopy)
            // Forward reuses the Reply glyph with mirror set, so the two differ only by that flag.
            BarIcon(Icons.AutoMirrored.Filled.Reply, "Forward", onForward, mirror = true)
            // The Box anchors the dropdown to the More icon rather than to the whole row.
            Box {
                BarIcon(Icons.Filled.MoreVert, "More", onToggleOverflow)
                // Dismissal reuses the toggle, which closes the menu only because it is open
                // whenever a dismiss can fire.
                DropdownMenu(overflowOpen, onDismissRequest = onToggleOverflow) {
                    SelectionBarMenuItems(starred = starred, onAction = onOverflowAction)
                }
            }
        }
    }
}
