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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.telvabex.app.data.CustomerProfileDto
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.formatPhone
import com.telvabex.app.util.initials

// Customer identity card of the profile screen: initials, name, place or
// phone, key stats, the ficha note and a tappable chat row.
@Composable
private fun IdentityCard(
    displayName: String,
    phone: String,
    profile: CustomerProfileDto?,
    fichaText: String,
    onOpenChat: () -> Unit,
) {
    val t = tokens()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.sheet))
            .background(t.color.elevated)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.sheet))
            .padding(t.space.xl),
        verticalArrangement = Arrangement.spacedBy(t.space.lg),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(52.dp)
                    .clip(CircleShape)
                    .background(t.color.saffronDim),
                contentAlignment = Alignment.Center,
            ) {
                Text(initials(displayName), color = t.color.saffronText, style = SanchoType.label)
            }
            Spacer(Modifier.width(t.space.md))
            // Weight lets the name column take the width left after the avatar and spacer.
            Column(Modifier.weight(1f)) {
                Text(displayName, color = t.color.fg, style = SanchoType.heading)
                // Business name first, then the address, else the phone number.
                val place = profile?.location?.business?.takeIf { it.isNotBlank() }
                    ?: profile?.location?.address?.takeIf { it.isNotBlank() }
                Text(place ?: formatPhone(phone), color = t.color.muted, style = SanchoType.bodySm)
            }
        }

        val stats = buildList {
            profile?.stats?.order_count?.takeIf { it > 0 }?.let { add("Orders" to "$it") }
            // The value is truncated, not rounded, so 149.9 shows as "€149"; each stat is added
            // only when positive, so zero or null values drop out rather than showing "0".
            profile?.stats?.lifetime_value?.takeIf { it > 0.0 }?.let { add("Lifetime" to "€${it.toInt()}") }
            // Cadence is truncated the same way: 6.5 days shows as "6d".
            profile?.cadence_days?.takeIf { it > 0.0 }?.let { add("Every" to "${it.toInt()}d") }
            profile?.streak_weeks?.takeIf { it > 0 }?.let { add("Streak" to "${it}w") }
        }
        // With a null profile or all stats zero the list is empty and no stats row is drawn at
        // all.
        if (stats.isNotEmpty())
            Row(horizontalArrangement = Arrangement.spacedBy(t.space.sm)) {
                // At most four tiles are shown; each takes weight 1f, so the tiles always split
                // the row into equal widths.
                stats.take(4).forEach { (k, v) ->
                    Column(
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(t.radius.base))
                            .background(t.color.surface2)
                            .padding(horizontal = t.space.sm, vertical = t.space.md),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(v, style = SanchoType.dataLg, color = t.color.fg)
                        Text(k, style = SanchoType.caption, color = t.color.muted)
                    }
                }
            }
        // A blank ficha note is hidden rather than leaving an empty gap in the spacing.
        if (!fichaText.isBlank()) Text(fichaText, color = t.color.fg, style = SanchoType.bodySm)

        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.card))
                .background(t.color.surface2)
                .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
                .squishClick { onOpenChat() }
                .padding(horizontal = t.space.lg, vertical = t.space.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Open chat", Modifier.weight(1f), color = t.color.fg, style = SanchoType.label)
            // The chevron is decorative (no content description); the "Open chat" text carries the
            // meaning.
            Icon(Icons.Rounded.ChevronRight, null, Modifier.size(t.icon.md), tint = t.color.muted)
        }
    }
}
