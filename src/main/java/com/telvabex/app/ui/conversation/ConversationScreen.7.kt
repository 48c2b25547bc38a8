package com.telvabex.app.ui.conversation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.tokens

// Round saffron send button with the send icon centered.
@Composable
private fun SendCircle(enabled: Boolean = true, onClick: () -> Unit) {
    val t = tokens()
    // The clip must come before the background, or the saffron fill would be drawn as a square
    // instead of a circle.
    Box(
        modifier =
            Modifier
                .size(t.button.lg)
                .clip(CircleShape)
                .background(t.color.saffron)
                .squishClick(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The auto-mirrored icon flips in right-to-left layouts. "Send" is the content description
        // that accessibility services read out.
        Icon(Icons.AutoMirrored.Rounded.Send, "Send", Modifier.size(t.icon.lg), t.color.onSaffron)
    }
}
