package com.telvabex.app.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Icon with a text label stacked beneath it. The icon also carries the label
 * as its content description, so it is never silent for screen readers.
 */
@Composable
fun LabelledIcon(
  icon: ImageVector,
  label: String,
  modifier: Modifier = Modifier,
  tint: Color = Color.Unspecified,
  iconSize: Dp = 24.dp,
) {
  val t = tokens()
  Column(
    modifier = modifier,
    verticalArrangement = Arrangement.spacedBy(t.space.xs),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // With the default Color.Unspecified tint, the Material3 Icon applies no tint and draws the
    // vector's own colours.
    Icon(
      imageVector = icon,
      contentDescription = label,
      modifier = Modifier.size(iconSize),
      tint = tint,
    )
    // The stacked label is always muted, because this variant offers no label colour override.
    Text(text = label, color = t.color.muted, style = SanchoType.labelSm)
  }
}

/**
 * Horizontal icon + text: explicit text next to the icon, icon still carrying
 * the label as its content description for screen readers.
 */
@Composable
fun LabelledIconRow(
  icon: ImageVector,
  label: String,
  modifier: Modifier = Modifier,
  tint: Color = Color.Unspecified,
  labelColor: Color = Color.Unspecified,
  iconSize: Dp = 20.dp,
) {
  val t = tokens()
  // The side-by-side gap uses sm, while the stacked layout uses xs.
  Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.spacedBy(t.space.sm),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Icon(
      imageVector = icon,
      contentDescription = label,
      modifier = Modifier.size(iconSize),
      tint = tint,
    )
    // An unset labelColor falls back to the theme foreground, so callers get a readable label
    // without picking a colour.
    Text(
      text = label,
      color = if (labelColor == Color.Unspecified) t.color.fg else labelColor,
      style = SanchoType.label,
    )
  }
}
