/*
 * Draws one tappable customer card in a lazy list from a conversation chosen by index. The card
 * shows a circular avatar of initials, a display name, an optional phone caption, an optional
 * last-activity time and a trailing chevron. The class holds the list, the theme tokens and the
 * click callback, and each invoke call reads only the entry at its index. A tap passes the raw
 * phone number and the raw, possibly blank, name to onOpenCustomer.
 */
package com.telvabex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.telvabex.app.data.ConversationDto
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.util.formatPhone
import com.telvabex.app.util.initials
import com.telvabex.app.util.shortTime

class CustomersItemContent(
    private val items: List<ConversationDto>,
    private val tokens: SanchoTokens,
    private val onOpenCustomer: (String, String) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // items.get throws IndexOutOfBoundsException unless index is in 0 until items.size, so the
        // caller must take its indices from this same list.
        val c = items.get(index)
                        // Customers without a name are shown by their formatted phone number.
                        val name = c.name.ifBlank { formatPhone(c.phone_number) }
                        // One shape value sets the card's rounded corners, and the row below clips
                        // to it.
                        val rowShape = RoundedCornerShape(tokens.radius.card)
                        // Modifier order matters here: clip comes before background so the surface
                        // fill gets rounded corners, squishClick comes after both so the whole
                        // card reacts to taps, and padding comes last so the content is inset
                        // while the tap area still covers the full card.
                        Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(rowShape)
                                        .background(color = tokens.color.surface)
                                        .squishClick { onOpenCustomer(c.phone_number, c.name) }
                                        .padding(tokens.space.md),
                        ) {
                                // A fixed 44dp circle; initials receives the display name, so a
                                // customer with a blank name gets initials built from the
                                // formatted phone string.
                                Box(
                                        contentAlignment = Alignment.Center,
                                        modifier = Modifier
                                                .size(44.dp)
                                                .clip(CircleShape)
                                                .background(tokens.color.surface2),
                                ) {
                                        Text(
                                                text = initials(name),
                                                style = SanchoType.labelSm,
                                                color = tokens.color.muted,
                                        )
                                }
                                Spacer(Modifier.width(tokens.space.md))
                                // weight(1f) gives the text column all the width left after the
                                // avatar, time and chevron, which pushes those to the card's end
                                // edge.
                                Column(modifier = Modifier.weight(1f)) {
                                        Text(name, style = SanchoType.label, color = tokens.color.fg)
                                        // This checks the raw name, not the display name: for
                                        // "Ana" the phone appears as a caption under the title,
                                        // while for a blank name the phone is already the title
                                        // and no caption is drawn.
                                        if (c.name.isNotBlank()) {
                                                Text(
                                                        formatPhone(c.phone_number),
                                                        style = SanchoType.caption,
                                                        color = tokens.color.faint,
                                                )
                                        }
                                }
                                // The time and the spacer after it appear only when last_at is
                                // non-blank, so a missing time leaves no extra gap before the
                                // chevron.
                                if (c.last_at.isNotBlank()) {
                                        Text(
                                                shortTime(c.last_at),
                                                style = SanchoType.captionTabular,
                                                color = tokens.color.faint,
                                        )
                                        Spacer(Modifier.width(tokens.space.sm))
                                }
                                // A null contentDescription keeps accessibility services from
                                // announcing the chevron on its own.
                                Icon(
                                        imageVector = Icons.Rounded.ChevronRight,
                                        contentDescription = null,
                                        tint = tokens.color.faint,
                                        modifier = Modifier.size(tokens.icon.md),
                                )
                        }
    }
}
