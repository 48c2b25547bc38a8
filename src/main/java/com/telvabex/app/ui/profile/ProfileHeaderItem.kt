package com.telvabex.app.ui.profile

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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Message
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.util.initials

/**
 * Header for the profile list: initials avatar, name, phone and three action tiles.
 */
private class ProfileHeaderItem(
    private val tokens: SanchoTokens,
    private val name: String,
    private val phone: String,
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Background precedes padding, so the surface colour also fills the top and bottom
        // padding.
        Column(
            Modifier
                .fillMaxWidth()
                .background(tokens.color.surface)
                .padding(top = tokens.space.sm, bottom = tokens.space.lg),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Padding precedes size, so the top gap sits outside the circle; clip precedes
            // background so the fill is round.
            Box(
                Modifier
                    .padding(top = tokens.space.sm)
                    .size(HeroAvatarSize)
                    .clip(CircleShape)
                    .background(tokens.color.saffronDim),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = initials(name),
                    style = SanchoType.display,
                    color = tokens.color.saffronText,
                )
            }
            Spacer(Modifier.height(tokens.space.lg))
            // Kept to one line with an ellipsis; the wide side padding keeps a long name clear of
            // the edges.
            Text(
                text = name,
                style = SanchoType.title,
                color = tokens.color.fg,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = tokens.space.xxl),
            )
            Spacer(Modifier.height(tokens.space.xs))
            Text(text = phone, style = SanchoType.body, color = tokens.color.muted)
            Spacer(Modifier.height(tokens.space.xl))

            // Each tile has weight 1, so the three split the width left after the md gaps equally;
            // their tops stay level even if heights differ.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = tokens.space.xl),
                horizontalArrangement = Arrangement.spacedBy(tokens.space.md),
                verticalAlignment = Alignment.Top,
            ) {
                // Message reuses onBack, so tapping it leaves this screen.
                ActionTile(Icons.AutoMirrored.Outlined.Message, "Message", Modifier.weight(1f), onBack)
                ActionTile(Icons.Filled.Call, "Audio", Modifier.weight(1f), onClick = {})
                ActionTile(Icons.Outlined.Search, "Search", Modifier.weight(1f), onClick = {})
            }
        }
    }
}
