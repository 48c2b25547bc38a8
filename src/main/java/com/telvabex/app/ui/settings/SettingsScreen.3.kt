package com.telvabex.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Apartment
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Header card of the settings screen: company placeholder, divider and current plan.
@Composable
private fun CompanyHeaderCard() {
    // Tokens are read once here and shared by every nested sizing, colour and spacing call below.
    val tokens = tokens()
    SettingsCard {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(tokens.space.lg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This inner column centres the icon and company text, while the outer column keeps
            // Start so the plan row stays left-aligned.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // clip comes before background so the saffron fill takes the rounded card corners;
                // swapping them would paint a square behind the icon.
                Box(
                    modifier = Modifier
                        .size(tokens.button.lg)
                        .clip(RoundedCornerShape(tokens.radius.card))
                        .background(tokens.color.saffron),
                    contentAlignment = Alignment.Center,
                ) {
                    // The contentDescription is null, so screen readers skip the icon and the
                    // company title below carries the meaning.
                    Icon(
                        imageVector = Icons.Rounded.Apartment,
                        contentDescription = null,
                        modifier = Modifier.size(tokens.icon.lg),
                        tint = tokens.color.onSaffron,
                    )
                }
                Spacer(modifier = Modifier.height(tokens.space.sm))
                Text(
                    text = "Your company",
                    color = tokens.color.fg,
                    textAlign = TextAlign.Center,
                    style = SanchoType.title,
                )
                Spacer(modifier = Modifier.height(tokens.space.xxs))
                Text(
                    text = "Set your business details during onboarding.",
                    color = tokens.color.muted,
                    textAlign = TextAlign.Center,
                    style = SanchoType.bodySm,
                )
            }

            // Equal md spacers above and below keep the hairline divider midway between the header
            // and the plan row.
            Spacer(modifier = Modifier.height(tokens.space.md))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(tokens.stroke.hairline)
                    .background(tokens.color.border),
            )
            Spacer(modifier = Modifier.height(tokens.space.md))

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives this column the width the price text leaves over, so the price
                // sits at the row's end and a long plan name wraps instead of pushing the price
                // out.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "Plan",
                        color = tokens.color.muted,
                        style = SanchoType.caption,
                    )
                    Text(
                        text = "Rocoto",
                        color = tokens.color.fg,
                        style = SanchoType.heading,
                    )
                }
                Text(
                    text = "Setup + 0.3% of orders",
                    color = tokens.color.muted,
                    style = SanchoType.caption,
                )
            }
        }
    }
}
