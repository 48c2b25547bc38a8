package com.telvabex.app.ui.settings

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
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// ── Top bar ──────────────────────────────────────────────────────────────────

// Back button on the left, screen title beside it.
@Composable
fun SettingsBar(title: String, onBack: () -> Unit) {
    val t = tokens()
    Surface(color = t.color.bg, shadowElevation = t.elevation.hairline) {
        // statusBarsPadding comes before height, so the inset is added on top of the 56dp row and
        // the Surface colour fills the area behind the status bar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(56.dp)
                .padding(horizontal = t.space.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The clip comes before squishClick so anything drawn after it stays inside the
            // circle.
            Box(
                modifier = Modifier
                    .size(t.button.lg)
                    .clip(CircleShape)
                    .squishClick(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                // The auto-mirrored arrow flips to point right in right-to-left layouts. The
                // description gives screen readers a label for the icon-only button.
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = "Back",
                    modifier = Modifier.size(t.icon.lg),
                    tint = t.color.fg,
                )
            }
            Spacer(Modifier.width(t.space.xs))
            Text(title, color = t.color.fg, style = SanchoType.title)
        }
    }
}
