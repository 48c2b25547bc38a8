/*
 * Renders the placeholder row that a lazy list shows when the named profile has no order history
 * yet, as centered muted body text. Its styling comes from the tokens the caller passes in.
 */
package com.telvabex.app.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType

@Composable
private fun LazyItemScope.EmptyDnaItem(name: String, t: SanchoTokens) {
    // The top gap uses the tokens' large spacing step, so it changes whenever those tokens change.
    Text(
        "No order history for $name yet. Once a couple of orders come in, Rocoto starts learning their pattern — rhythm, usual basket, the lot.",
        modifier = Modifier.padding(top = t.space.lg),
        style = SanchoType.body,
        color = t.color.muted,
        textAlign = TextAlign.Center
    )
}
