package com.telvabex.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// One labelled value with an icon; a hairline divider follows unless this is the last row.
@Composable
private fun FieldRow(icon: ImageVector, label: String, value: String, last: Boolean) {
    val t = tokens()
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().padding(t.space.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative; a null description makes screen readers skip it and read the
            // label and value.
            Icon(icon, contentDescription = null, modifier = Modifier.size(t.icon.md), tint = t.color.muted)
            Spacer(Modifier.width(t.space.md))
            // weight(1f) gives the text column all width left after the icon and spacer, so long
            // values wrap inside the row instead of overflowing it.
            Column(Modifier.weight(1f)) {
                Text(label, style = SanchoType.caption, color = t.color.muted)
                Text(value, style = SanchoType.body, color = t.color.fg)
            }
        }
        // The divider sits outside the padded Row, so it spans the full width.
        if (!last) Box(Modifier.fillMaxWidth().height(t.stroke.hairline).background(t.color.border))
    }
}
