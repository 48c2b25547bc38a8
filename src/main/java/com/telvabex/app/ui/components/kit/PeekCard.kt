/*
 * Wraps caller content in a rounded, bordered, shadowed overlay card that scales and fades in or
 * out as the visible flag changes. Every surface value comes from the theme tokens, so the card
 * follows whatever theme encloses it. The preview toggles the flag with a ghost button to show
 * both the enter and the exit motion.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.ui.components.SquishButton
import com.telvabex.app.ui.components.SquishVariant
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.tokens

/**
 * The small POPOVER variant: an anchored overlay card. The caller positions it
 * via [modifier]; this renders the card body with the right surface, border,
 * elevation and motion.
 */
@Composable
fun PeekCard(
    /** Drives presence; the card animates in/out instead of popping. */
    visible: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Reads the design tokens once; the radius, elevation, colours and spacing below all come from
    // this value.
    val t = tokens()
    // On enter the card grows from 96% scale to full size while fading in; on exit it shrinks back
    // by 4% as it fades. Once the exit finishes, nothing inside is composed.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = scaleIn(initialScale = 0.96f) + fadeIn(),
        exit = scaleOut(targetScale = 0.96f) + fadeOut(),
    ) {
        // Width is capped at 320dp but not forced, so narrower content keeps its own width. The
        // border comes after the background so it is drawn on top. Padding comes last so it insets
        // only the content, not the border.
        Box(
            modifier = Modifier
                .widthIn(max = 320.dp)
                // Shadow (with its shape) applies before clip so the border
                // and surface bound the same rounded edge.
                .shadow(
                    elevation = t.elevation.popover,
                    shape = RoundedCornerShape(t.radius.sheet),
                    clip = false,
                )
                .clip(RoundedCornerShape(t.radius.sheet))
                .background(t.color.elevated)
                .border(1.dp, t.color.border, RoundedCornerShape(t.radius.sheet))
                .padding(t.space.lg),
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun PeekCardPreview() {
    SanchoTheme {
        // Local toggle state, remembered across recompositions and starting as true so the card
        // shows on first render.
        var visible by remember { mutableStateOf(true) }
        Box(Modifier.height(220.dp)) {
            Column(Modifier.padding(24.dp)) {
                Box(Modifier.padding(bottom = 12.dp)) {
                    SquishButton(
                        label = "Toggle",
                        onClick = { visible = !visible },
                        variant = SquishVariant.Ghost,
                    )
                }
                // The fixed 220dp outer box keeps the preview's height constant while the card
                // appears and disappears.
                PeekCard(visible = visible) {
                    Column {
                        Text("He");
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            StatusPill(OrderStatus.Approved)
                        }
                        Text("Whose fault is it?")
                        Text("Scroll down for it")
                    }
                }
            }
        }
    }
}
