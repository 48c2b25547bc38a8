package com.telvabex.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Read and write the on-state that backs a toggle row.
private fun toggleRowOn(on: MutableState<Boolean>): Boolean {
    return on.value
}

/**
 * Writing the state makes every composable that read it recompose.
 */
private fun setToggleRowOn(on: MutableState<Boolean>, value: Boolean) {
    on.value = value
}

/** Company details (the order Excel header + documents). */
@Composable
fun CompanyScreen(onBack: () -> Unit) {
    val t = tokens()
    // The outer column paints the theme background behind both the bar and the content, so no gap
    // shows the window color.
    Column(Modifier.fillMaxSize().background(t.color.bg)) {
        SettingsBar("Company", onBack)
        // Padding and spacing come from theme tokens so this page lines up with the other settings
        // subpages.
        Column(Modifier.fillMaxSize().padding(t.space.lg), verticalArrangement = Arrangement.spacedBy(t.space.md)) {
            SettingsCard {
            }
            Text("Used on the order Excel and any documents you send.", style = SanchoType.caption, color = t.color.muted)
        }
    }
}
