package com.telvabex.app.ui.conversation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telvabex.app.R
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.initials

// Conversation header bar: back button, the tappable profile area with avatar
// and name, the call button and the overflow menu.
@Composable
private fun ConversationHeader(
    name: String,
    onBack: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenDna: () -> Unit,
    onOpenOrders: () -> Unit,
    onOpenChatSettings: () -> Unit,
    onCall: () -> Unit,
) {
    val t = tokens()
    // Menu visibility is local to this header; it closes on dismiss and before any item's action
    // runs.
    var menuOpen by remember { mutableStateOf(false) }

    Surface(
        color = t.color.surface,
        shadowElevation = t.elevation.hairline,
    ) {
        // statusBarsPadding comes before height, so the inset is added on top and the bar keeps
        // the same height below the status bar whatever the inset is.
        Row(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(t.button.lg + t.space.sm)
                .padding(horizontal = t.space.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The tap target is button-sized while the icon inside is smaller, so the back button
            // is easier to hit than the glyph.
            Box(
                Modifier
                    .size(t.button.md)
                    .clip(CircleShape)
                    .squishClick(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    modifier = Modifier.size(t.icon.lg),
                    tint = t.color.muted,
                )
            }
            // weight(1f) gives the profile area all leftover width, which keeps the call and menu
            // icons pinned to the end.
            Row(
                Modifier.weight(1f).clickable(onClick = onOpenProfile),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier
                        .size(t.chat.avatar)
                        .clip(CircleShape)
                        .background(t.color.saffronDim),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        initials(name),
                        color = t.color.saffronText,
                        style = SanchoType.label,
                    )
                }
                Spacer(Modifier.width(t.space.md))
                // fill = false lets a long name shrink and cut off at one line without pushing the
                // WhatsApp icon out, while a short name leaves the icon right beside it.
                Text(
                    name,
                    Modifier.weight(1f, fill = false),
                    color = t.color.fg,
                    style = SanchoType.heading,
                    maxLines = 1,
                )
                Spacer(Modifier.width(t.space.xs))
                // Color.Unspecified skips tinting so the drawable keeps its own colors.
                Icon(
                    painterResource(R.drawable.ic_whatsapp),
                    contentDescription = "WhatsApp",
                    modifier = Modifier.size(15.dp),
                    tint = Color.Unspecified,
                )
            }
            // The icon is its own click target, so its touch area is only the icon size; clipping
            // first keeps the press feedback circular.
            Icon(
                Icons.Filled.Call,
                contentDescription = "Call",
                modifier = Modifier
                    .size(t.icon.lg)
                    .clip(CircleShape)
                    .squishClick(onClick = onCall),
                tint = t.color.muted,
            )
            Spacer(Modifier.width(t.space.md))
            // The Box anchors the dropdown to the overflow icon.
            Box {
                Icon(
                    Icons.Filled.MoreVert,
                    contentDescription = "More",
                    modifier = Modifier
                        .size(t.icon.lg)
                        .clip(CircleShape)
                        .squishClick { menuOpen = true },
                    tint = t.color.muted,
                )
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Each item closes the menu before calling out, so the menu is not left open
                    // over whatever the callback shows.
                    DropdownMenuItem(
                        text = { Text("Customer details") },
                        onClick = {
                            menuOpen = false
                            onOpenProfile()
                        },
                    )
                    DropdownMenuItem(
                        text = { Text("Orders") },
                        onClick = {
                            menuOpen = false
                            onOpenOrders()
                        },
                    )
                    DropdownMenuItem(
                        text = { Text("Quick replies & preferences") },
                        onClick = {
                            menuOpen = false
                            onOpenChatSettings()
                        },
                    )
                }
            }
            Spacer(Modifier.width(t.space.xs))
        }
    }
}
