package com.telvabex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.CustomerProfileDto
import com.telvabex.app.ui.components.kit.DnaStat
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.util.initials

/**
 * Header item of the DNA body: a saffron disc with the initials of [display]
 * (or a storefront icon when there are none), the display name, the header subline
 * and a row of three stats taken from [CustomerProfileDto]: streak (weeks), cadence
 * and lifetime value.
 */
@Composable
internal fun LazyItemScope.DnaBodyItem(tokens: SanchoTokens, display: String, dto: CustomerProfileDto) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(tokens.color.saffronDim),
            contentAlignment = Alignment.Center,
        ) {
            val ini = display.initials()
            // A blank result and a bare "#" both fall back to the storefront icon, so the disc
            // only ever shows real initials from the name.
            if (ini.isNotBlank() && ini != "#") {
                Text(
                    text = ini,
                    color = tokens.color.saffronText,
                    style = SanchoType.title,
                )
            } else {
                // The icon is decorative: the display name appears as text right below, so it gets
                // no content description. At 36dp it fills half of the 72dp disc.
                Icon(
                    Icons.Rounded.Storefront,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = tokens.color.saffronText,
                )
            }
        }
        Spacer(Modifier.height(tokens.space.md))
        // The full display string is always shown here, even when the disc falls back to the icon.
        Text(
            text = display,
            color = tokens.color.fg,
            textAlign = TextAlign.Center,
            style = SanchoType.title,
        )
        Spacer(Modifier.height(tokens.space.xxs))
        Text(
            text = headerSub(dto),
            color = tokens.color.muted,
            textAlign = TextAlign.Center,
            style = SanchoType.bodySm,
        )
        Spacer(Modifier.height(tokens.space.lg))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The three stats get equal weight, so each takes a third of the width left after the
            // two dividers. Because weighted children use up all remaining space, SpaceEvenly has
            // no gap left to spread.
            DnaStat(dto.streak_weeks.toString(), "Streak (wk)", Modifier.weight(1f))
            HeaderDivider()
            DnaStat(cadenceLabel(dto.cadence_days), "Cadence", Modifier.weight(1f))
            HeaderDivider()
            DnaStat(dto.stats.lifetime_value.eur0(), "Value", Modifier.weight(1f), true)
        }
    }
}
