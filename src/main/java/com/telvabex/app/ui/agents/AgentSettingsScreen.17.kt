package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.tokens

// Small icon button: a fixed-size bordered box with an icon that dims when the button is disabled.
@Composable
private fun IconMiniBtn(
    icon: ImageVector,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val t = tokens()
    // Clip comes before background so the fill follows the rounded shape. When disabled,
    // squishClick is not attached at all, so the box gives no press feedback and has no click
    // handling.
    Box(
        modifier = Modifier
            .size(t.button.md)
            .clip(RoundedCornerShape(t.radius.base))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border,
                RoundedCornerShape(t.radius.base))
            .let { if (enabled) it.squishClick(onClick = { onClick() }) else it },
        contentAlignment = Alignment.Center,
    ) {
        // With a null contentDescription, the icon has no accessibility label of its own.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(t.icon.sm),
            tint = if (enabled) t.color.fg else t.color.faint,
        )
    }
}
