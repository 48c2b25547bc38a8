/*
 * Shows one contact's chat settings as a scrolling list of cards. When the screen enters
 * composition, and again whenever `phone` changes, it loads that contact's messages from the
 * repository and keeps only the image URLs in Compose state. That state drives the Shared media
 * card, which shows a thumbnail strip or an empty hint. The other cards are built from the private
 * row, card, header and divider helpers below. Mute is kept only in local state, and the block and
 * clear rows trigger no action. `Gap` adds whole list items, so it is called directly in the
 * `LazyColumn` content and not inside an `item`.
 */
package com.telvabex.app.ui.profile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.components.ProtectedImage
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * Per-contact chat settings, pushed over the DM screen.
 *
 * Built from the local [Card], [Header], [Divider], [ChatSettingRow] and [Danger]
 * primitives and the semantic [tokens].
 *
 * Layout, top → bottom:
 *
 * 1. **AppBar** — round back button + "Chat settings" title.
 * 2. **Shared media** — thumbnails of the images exchanged in the chat,
 *    or an empty hint when there are none.
 * 3. **Disappearing messages** (cosmetic).
 * 4. **Mute notifications** — Switch row (local state only).
 * 5. **Contact** — the contact's name.
 * 6. **Danger** — Block contact / Clear chat rows in `dangerText`.
 */
@Composable
fun ChatSettingsScreen(
    name: String,
    phone: String,
    onBack: () -> Unit,
) {
    // While the screen is composed, system back runs the same `onBack` as the app bar button, so
    // both ways out behave alike.
    BackHandler(onBack = onBack)
    val repo = remember { SanchoRepository.instance }
    // The switch state lives only in this `remember`: nothing writes it to the repository, and it
    // returns to false once the screen leaves composition.
    var muted by remember { mutableStateOf(false) }
    // The list starts empty, so the first frames show the "No images" hint until the load
    // finishes.
    var mediaUrls by remember { mutableStateOf(emptyList<String>()) }

    // Conversation media: load the DM and collect the media URLs of its
    // image messages, in reverse order. A failed load leaves the list empty.
    LaunchedEffect(phone) {
        // Example: messages [text, image(a, b), image(c)] are filtered to the two images,
        // flattened to [a, b, c] and reversed to [c, b, a].
        mediaUrls = runCatching { repo.messages(phone) }.getOrNull()
            ?.filter { it.message_type == "image" }
            ?.flatMap { it.media_urls }
            ?.asReversed() ?: emptyList()
    }

    // Design tokens supply every size, spacing and colour used below.
    val t = tokens()
    // The Android context is captured here because `ProtectedImage` takes it as a parameter.
    val ctx = LocalContext.current

    Column(
        Modifier
            .fillMaxSize()
            .background(t.color.bgAlpha70),
    ) {
        // ─── AppBar: back + title ─────────────────────────────────────
        Row(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(t.button.lg + t.space.sm)
                .padding(horizontal = t.space.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The circular clip comes before `squishClick`, so anything drawn after it in the
            // modifier chain is bounded by the circle.
            Box(
                Modifier
                    .size(t.button.lg)
                    .clip(CircleShape)
                    .squishClick(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                // The bar height is `button.lg + space.sm`, so this `button.lg` box fits with
                // `space.sm` to spare.
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    modifier = Modifier.size(t.icon.lg),
                    tint = t.color.fgAlpha70,
                )
            }
            Spacer(Modifier.width(t.space.sm))
            Text(
                "Chat settings",
                style = SanchoType.title,
                color = t.color.fgAlpha70,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // Each section is a separate lazy item, and `Gap` inserts spacer items between the
        // sections.
        LazyColumn(Modifier.fillMaxSize()) {
            // ─── Shared media ─────────────────────────────────────
            item { Header("Shared media") }

            item {
                Card {
                    // This branch is chosen again whenever `mediaUrls` changes, so the strip
                    // replaces the hint once the load returns URLs.
                    if (mediaUrls.isNotEmpty()) {
                        // A horizontal `LazyRow` may sit inside the vertical `LazyColumn` because
                        // the two scroll on different axes.
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = t.space.xl, vertical = t.space.md),
                            horizontalArrangement = Arrangement.spacedBy(t.space.md),
                        ) {
                            // Items are given no key, so they are tracked by position and repeated
                            // URLs each get their own thumbnail.
                            items(mediaUrls) { url ->
                                ProtectedImage(
                                    context = ctx,
                                    urls = listOf(url),
                                    contentDescription = null,
                                    modifier = Modifier.size(MediaThumbSize),
                                    contentScale = ContentScale.Crop,
                                    decodeMaxPx = MediaThumbDecodePx,
                                )
                            }
                        }
                    } else {
                        Text(
                            "No images exchanged yet",
                            modifier = Modifier.padding(horizontal = t.space.xl, vertical = t.space.md),
                            style = SanchoType.bodySm,
                            color = t.color.mutedAlpha70,
                        )
                    }
                }
            }

            // `Gap` adds its own list item, which is why it is called here between items and not
            // inside one.
            Gap()

            // ─── Disappearing messages (cosmetic) ─────────────────
            item {
                Card {
                    // The "24 hours" label is fixed text, and no state or setting backs it.
                    ChatSettingRow(
                        icon = Icons.Filled.DateRange,
                        title = "Disappearing messages",
                        trailingText = "24 hours",
                    )
                }
            }

            Gap()

            // ─── Mute notifications ───────────────────────────────
            item {
                Card {
                    // The row's own click does not toggle mute; only the `Switch` changes `muted`.
                    ChatSettingRow(
                        icon = Icons.Filled.Notifications,
                        title = "Mute notifications",
                        trailing = {
                            Switch(
                                checked = muted,
                                onCheckedChange = { muted = it },
                                modifier = Modifier.padding(start = t.space.sm),
                            )
                        },
                    )
                }
            }

            Gap()

            // ─── Contact ──────────────────────────────────────────
            item {
                // The card and its trailing spacer share one item, so they scroll together and the
                // spacer needs no separate `Gap`.
                Column {
                    Card {
                        ChatSettingRow(
                            icon = Icons.Filled.Person,
                            title = name,
                            subtitle = "Contact",
                        )
                    }
                    Spacer(Modifier.height(t.space.xs))
                }
            }

            // ─── Danger ───────────────────────────────────────────
            item {
                Column {
                    Card {
                        Danger(Icons.Filled.Lock, "Block contact")
                        Divider()
                        Danger(Icons.Filled.Delete, "Clear chat")
                    }
                    // The padding adds the navigation bar inset on top of the `space.xl` height,
                    // so the last card ends above the system bar.
                    Spacer(
                        Modifier
                            .navigationBarsPadding()
                            .height(t.space.xl),
                    )
                }
            }
        }
    }
}

/* ── Local settings primitives ── */

@Composable
private fun Card(content: @Composable () -> Unit) {
    // The column fills the width and draws the surface colour behind the rows stacked inside it.
    val t = tokens()
    Column(
        Modifier
            .fillMaxWidth()
            .background(t.color.surfaceAlpha70),
    ) { content() }
}

/**
 * The section label is padded only at the start, top and bottom, so its start edge matches the
 * `space.xl` start padding of the rows.
 */
@Composable
private fun Header(text: String) {
    val t = tokens()
    Text(
        text,
        style = SanchoType.labelSm,
        color = t.color.mutedAlpha70,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = t.space.xl,
                top = t.space.md,
                bottom = t.space.xs,
            ),
    )
}

@Composable
private fun Divider(startInset: Dp = tokens().button.lg + tokens().space.lg) {
    // Padding comes before height and background, so the hairline begins at the inset and runs to
    // the end of the row.
    val t = tokens()
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = startInset)
            .height(t.stroke.hairline)
            .background(t.color.borderAlpha70),
    )
}

/**
 * This is a plain extension and not a composable, and `tokens()` is read inside the `item` lambda,
 * where composition is available.
 */
private fun LazyListScope.Gap() {
    item {
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(tokens().space.xs)
                .background(tokens().color.bgAlpha70),
        )
    }
}

/**
 * `title` sits in a weighted column that takes the leftover width, which pushes the optional
 * `trailingText` and then `trailing` to the end edge.
 */
@Composable
private fun ChatSettingRow(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    // Right-aligned text label (e.g. "24 hours"), placed before [trailing].
    trailingText: String? = null,
    trailing: @Composable (() -> Unit)? = null,
) {
    val t = tokens()
    Row(
        Modifier
            .fillMaxWidth()
            // No action is wired up; the click only gives touch feedback.
            .clickable { }
            .padding(start = t.space.xl, top = t.space.md, end = t.space.lg, bottom = t.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(t.icon.lg),
            tint = t.color.mutedAlpha70,
        )
        Spacer(Modifier.width(t.space.xl))
        Column(Modifier.weight(1f)) {
            Text(
                title,
                style = SanchoType.body,
                color = t.color.fgAlpha70,
            )
            // The small spacer and second line appear only when a subtitle is given, so rows
            // without one stay a single line high.
            if (subtitle != null) {
                Spacer(Modifier.height(t.space.xxs))
                Text(
                    subtitle,
                    style = SanchoType.bodySm,
                    color = t.color.mutedAlpha70,
                )
            }
        }
        if (trailingText != null) {
            Text(
                trailingText,
                style = SanchoType.bodySm,
                color = t.color.mutedAlpha70,
            )
        }
        trailing?.invoke()
    }
}

/**
 * This row uses the same padding, icon size and icon gap as `ChatSettingRow`, so the danger rows
 * line up with the settings rows above.
 */
@Composable
private fun Danger(icon: ImageVector, label: String) {
    val t = tokens()
    Row(
        Modifier
            .fillMaxWidth()
            // No action is wired up; the click only gives touch feedback.
            .clickable { }
            .padding(start = t.space.xl, top = t.space.md, end = t.space.lg, bottom = t.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(t.icon.lg),
            tint = t.color.dangerTextAlpha70,
        )
        Spacer(Modifier.width(t.space.xl))
        Text(
            label,
            style = SanchoType.body,
            color = t.color.dangerTextAlpha70,
        )
    }
}

/**
 * The thumbnail size is in dp, while the decode cap of 224 is in pixels.
 */
private val MediaThumbSize = 112.dp
private const val MediaThumbDecodePx = 224
