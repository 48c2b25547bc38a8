package com.telvabex.app.ui.importflow

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.TableChart
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.R
import com.telvabex.app.ui.components.SquishButton
import com.telvabex.app.ui.components.SquishVariant
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * Ids double as LazyColumn item keys, so they must be unique and must not equal "header". The
 * entry without a logo relies on its fallback icon for its tile.
 */
private val IMPORT_SOURCES =
    listOf(
        ImportSource("sage50", "Sage 50", R.drawable.logo_sage50),
        ImportSource("a3innuva", "a3innuva", R.drawable.logo_a3innuva),
        ImportSource("holded", "Holded", R.drawable.logo_holded),
        ImportSource("stelorder", "STEL Order", R.drawable.logo_stelorder),
        ImportSource("quipu", "TeamSystem Quipu", R.drawable.logo_quipu),
        ImportSource(
            "otro",
            "Other / Excel",
            fallbackIcon = Icons.Rounded.TableChart,
        ),
    )

@Composable
fun ImportCatalogScreen(onBack: () -> Unit = {}) {
    val t = tokens()
    // Null means nothing is picked yet, which keeps the continue bar hidden. Plain remember does
    // not survive activity recreation, so the choice resets on rotation.
    var selectedId by remember { mutableStateOf<String?>(null) }
    // Only the continue bar opens the sheet, and that bar exists only once a source is picked.
    // Dismissing the sheet leaves the selection in place.
    var sheetOpen by remember { mutableStateOf(false) }

    Box(Modifier.fillMaxSize().background(t.color.bg)) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Top App Bar
            Surface(
                color = t.color.surface,
                shadowElevation = t.elevation.hairline,
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .height(56.dp)
                        .padding(horizontal = t.space.sm),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Box(
                        Modifier
                            .size(t.button.lg)
                            .clip(CircleShape)
                            .squishClick(onClick = { onBack() }),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back", Modifier.size(t.icon.lg), t.color.fg)
                    }
                }
            }

            // Content
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentPadding = PaddingValues(start = t.space.lg, top = t.space.lg, end = t.space.lg, bottom = t.space.huge),
                verticalArrangement = Arrangement.spacedBy(t.space.sm),
                reverseLayout = false,
            ) {
                item(key = "header") {
                    ImportCatalogIntro(t)
                }

                // Keys come from source.id. A duplicate id, or one equal to "header", makes
                // LazyColumn throw at composition.
                items(IMPORT_SOURCES, key = { it.id }) { source ->
                    SourceCard(
                        source = source,
                        selected = selectedId == source.id,
                        onClick = { selectedId = source.id },
                    )
                }
            }

            // Sticky CTA
            AnimatedVisibility(
                visible = selectedId != null,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut(),
            ) {
                Surface(
                    color = t.color.surface,
                    shadowElevation = t.elevation.sticky,
                ) {
                    // Tapping continue only opens the sheet. The chosen id is not passed along
                    // from here.
                    ImportSheetContent(
                        tokens = t,
                        onContinue = { sheetOpen = true }
                    )
                }
            }
        }

        // Sheet overlay
        if (sheetOpen) {
            // Composed after the Column inside the same Box, so it draws above the list and the
            // continue bar.
            SentLinkSheet(
                onDismiss = { sheetOpen = false },
            )
        }
    }
}

@Composable
private fun SourceCard(
    source: ImportSource,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val t = tokens()
    // Border colour, border width and fill all use the same motion spec, so selecting a card
    // animates them in step.
    val borderColor by animateColorAsState(
        targetValue = if (selected) t.color.saffron else t.color.border,
        animationSpec = t.motion.standardOf(),
        label = "src-border",
    )
    val borderWidth by animateDpAsState(
        targetValue = if (selected) t.stroke.thick else t.stroke.hairline,
        animationSpec = t.motion.standardOf(),
        label = "src-border-w",
    )
    val fill by animateColorAsState(
        targetValue = if (selected) t.color.saffronDim else t.color.surface,
        animationSpec = t.motion.standardOf(),
        label = "src-fill",
    )
    // Clip comes before background so the fill follows the rounded corners. The click sits outside
    // the padding, so the whole card, padding included, reacts to taps.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(fill)
            .border(borderWidth, borderColor, RoundedCornerShape(t.radius.card))
            .squishClick(onClick = { onClick() })
            .padding(t.space.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Logo / icon tile
        Box(
            Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(t.radius.base))
                .background(if (source.logoRes != null) Color.White else t.color.surface2)
                .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.base)),
            contentAlignment = Alignment.Center,
        ) {
            // A logo takes precedence over the fallback icon when both are set. With neither set,
            // the tile shows only its background and border.
            if (source.logoRes != null) {
                Image(
                    painter = painterResource(source.logoRes),
                    contentDescription = source.name,
                    modifier = Modifier.fillMaxSize().padding(t.space.xs),
                    contentScale = ContentScale.Fit,
                )
            } else if (source.fallbackIcon != null) {
                Icon(source.fallbackIcon, source.name, Modifier.size(t.icon.lg), t.color.muted)
            }
        }
        Spacer(Modifier.width(t.space.md))

        // The weight lets the name take the remaining width, which keeps the radio indicator
        // pinned to the end however long the name is.
        Text(
            text = source.name,
            modifier = Modifier.weight(1f),
            color = t.color.fg,
            style = SanchoType.label,
        )
        Spacer(Modifier.width(t.space.sm))

        // Radio indicator
        if (selected) {
            // The selected indicator is the same size as the empty ring below, so toggling
            // selection does not shift the row's layout.
            Box(
                Modifier
                    .size(t.icon.lg)
                    .clip(CircleShape)
                    .background(t.color.saffron),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Rounded.Check, "Selected", Modifier.size(t.icon.md), t.color.onSaffron)
            }
        } else {
            Box(
                Modifier
                    .size(t.icon.lg)
                    .clip(CircleShape)
                    .border(t.stroke.thick, t.color.borderStrong, CircleShape),
            )
        }
    }
}


@Preview(showBackground = true)
@Composable private fun ImportCatalogScreenPreview() { SanchoTheme { ImportCatalogScreen() } }

/** A place the catalogue can come from: its logo where one is drawn, else [fallbackIcon]. */
private data class ImportSource(
    val id: String,
    val name: String,
    @DrawableRes val logoRes: Int? = null,
    val fallbackIcon: ImageVector? = null,
)

@Composable
private fun ImportCatalogIntro(t: SanchoTokens) {
    Column(Modifier.padding(bottom = t.space.sm), verticalArrangement = Arrangement.spacedBy(t.space.xs)) {
        Text("Import your catalogue", color = t.color.fg, style = SanchoType.display)
        Text("Where do your products live today? Pick it and we'll send you a link to bring them over.", color = t.color.muted, style = SanchoType.body)
    }
}

@Composable
private fun ImportSheetContent(tokens: SanchoTokens, onContinue: () -> Unit) {
    Box(Modifier.fillMaxWidth().navigationBarsPadding().padding(tokens.space.lg)) {
        SquishButton("Continue", onContinue, Modifier.fillMaxWidth(), variant = SquishVariant.Primary)
    }
}
