package com.telvabex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.components.kit.SectionLabel
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Shows the customer's ERP code and lets the user edit it inline.
@Composable
private fun ErpCodeCard(
    code: String?,
    onSave: (String) -> Unit,
) {
    val t = tokens()
    // Inline edit state for the ERP client code.
    var editing by remember { mutableStateOf(false) }
    // The draft holds no value while not editing. It is filled only when editing starts.
    var draft by remember { mutableStateOf("") }

    Column(
        // Spacing comes from the token scale.
        verticalArrangement = Arrangement.spacedBy(t.space.md),
    ) {
        SectionLabel("Their code in your ERP")
        Row(
            // A two-line ERP-code card; "Not set" placeholder when blank.
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.card))
                .background(t.color.surface)
                .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
                .padding(
                    horizontal = t.space.lg,
                    vertical = t.space.md,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = "Client code",
                    style = SanchoType.bodySm,
                    color = t.color.muted,
                )
                if (editing) {
                    // Typed or pasted input is cut to its first 40 characters, so a 50-character
                    // paste keeps 40.
                    BasicTextField(
                        value = draft,
                        onValueChange = { draft = it.take(40) },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = SanchoType.data.copy(color = t.color.fg),
                        singleLine = true,
                        cursorBrush = androidx.compose.ui.graphics.SolidColor(t.color.saffron),
                    )
                } else {
                    // A code of only spaces counts as unset here and in the colour check below. It
                    // shows "Not set" in the faint colour.
                    val shown = code?.takeIf { it.isNotBlank() } ?: "Not set"
                    Text(
                        text = shown,
                        style = SanchoType.data,
                        color = if (code.isNullOrBlank()) t.color.faint else t.color.fg,
                    )
                }
            }
            Spacer(Modifier.width(t.space.sm))
            // This one button toggles between edit and save. There is no cancel path, so leaving
            // edit mode always calls onSave.
            Box(
                modifier = Modifier
                    .size(t.button.md)
                    .clip(CircleShape)
                    .background(if (editing) t.color.saffronDim else t.color.surface2)
                    .squishClick {
                        if (editing) {
                            // Saving leaves edit mode in the same tap. A draft that is blank or
                            // only spaces is saved as an empty string, never as null.
                            onSave(draft.trim())
                            editing = false
                        } else {
                            // The draft is reseeded from the current code on every edit start, so
                            // text from an earlier edit never carries over. A null code starts as
                            // an empty field.
                            draft = code.orEmpty()
                            editing = true
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = if (editing) Icons.Rounded.Check else Icons.Rounded.Edit,
                    contentDescription = if (editing) "Save code" else "Edit code",
                    modifier = Modifier.size(t.icon.sm),
                    tint = if (editing) t.color.saffronText else t.color.muted,
                )
            }
        }
    }
}
