package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.CloudUpload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Draws a status line with an icon and a message, coloured green or red, or muted when unset.
@Composable
private fun ResultNote(text: String, ok: Boolean?) {
    val t = tokens()
    // One accent colours both icon and text.
    val accent = when (ok) {
        true -> t.color.greenText
        false -> t.color.redText
        null -> t.color.muted
    }
    val bg = when (ok) {
        true -> t.color.greenDim
        false -> t.color.redDim
        null -> t.color.surface2
    }
    // Clip comes before background so the fill follows the rounded corners, and padding comes
    // after it so the tinted area includes the inset.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.base))
            .background(bg)
            .padding(horizontal = t.space.md, vertical = t.space.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only ok == true shows the check icon; false and null both show the upload icon and
        // differ only by colour. The icon has no content description because the text beside it
        // carries the message.
        Icon(
            imageVector = if (ok == true) Icons.Rounded.CheckCircle else Icons.Rounded.CloudUpload,
            contentDescription = null,
            tint = accent,
            modifier = Modifier.size(t.icon.sm),
        )
        Spacer(Modifier.width(t.space.sm))
        Text(
            text = text,
            style = SanchoType.bodySm,
            color = accent,
        )
    }
}
