package com.telvabex.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import java.util.Locale

// Round avatar showing the first letter of the name, upper-cased.
@Composable
private fun Avatar(name: String) {
  val t = tokens()
  // Clip comes before background so the fill is painted inside the circle rather than as a square.
  Box(
    modifier = Modifier
      .size(44.dp)
      .clip(CircleShape)
      .background(t.color.saffronDim),
    contentAlignment = Alignment.Center
  ) {
    // An empty name leaves the circle blank. Locale.ROOT keeps upper-casing the same whatever the
    // device language is.
    Text(
      name.take(1).uppercase(Locale.ROOT),
      color = t.color.saffronText,
      style = SanchoType.heading
    )
  }
}

// Small pill-shaped label for a member's role.
@Composable
private fun RolePill(label: String) {
  val t = tokens()
  // Padding follows clip and background, so the pill shape and fill include the padding around the
  // label.
  Box(
    Modifier
      .clip(RoundedCornerShape(t.radius.pill))
      .background(t.color.surface2)
      .padding(horizontal = t.space.md, vertical = t.space.xxs)
  ) {
    Text(label, color = t.color.muted, style = SanchoType.labelSm)
  }
}
