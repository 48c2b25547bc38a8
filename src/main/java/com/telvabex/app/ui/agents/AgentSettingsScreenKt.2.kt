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

// A square icon button with a bordered surface that squishes on click.
@Composable
private fun StepBtn(icon: ImageVector, onClick: () -> Unit) {
    val t = tokens()
    // Clip precedes background so the fill gets rounded corners, and the border reuses the same
    // radius so its outline matches the clipped edge.
    Box(
        modifier = Modifier.size(t.button.md).clip(RoundedCornerShape(t.radius.base)).background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.base))
            .squishClick {
                // The click target is the whole sized box, and the squish effect and the caller's
                // action share it.
                onClick()
            },
        contentAlignment = Alignment.Center,
    ) { Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(t.icon.sm), tint = t.color.fg) }
}
