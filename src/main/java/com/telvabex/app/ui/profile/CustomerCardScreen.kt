package com.telvabex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.CustomerCardDto
import com.telvabex.app.data.CustomerProfileDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.formatPhone

@Composable
fun CustomerCardScreen(
    phone: String,
    name: String,
    onBack: () -> Unit,
    onOpenChat: (phone: String, name: String) -> Unit = { _, _ -> },
    repo: SanchoRepository = SanchoRepository.getInstance(),
) {
    val t = tokens()
    val scope = rememberCoroutineScope()
    // These states are not keyed on phone. The effect below refreshes them when it changes.
    val profile = remember { mutableStateOf<CustomerProfileDto?>(null) }
    val dossier = remember { mutableStateOf<CustomerCardDto?>(null) }
    val loading = remember { mutableStateOf(true) }
    val erpCode = remember { mutableStateOf<String?>(null) }

    // Load profile and dossier; failures leave the corresponding value empty.
    LaunchedEffect(phone) {
        // Reset on each phone change so the loading state shows again while the old values are
        // still present.
        loading.value = true
        // Profile and dossier are fetched one after the other, so the dossier waits for the
        // profile. Each call is wrapped separately, so one failing still leaves the other's
        // result.
        profile.value = runCatching { repo.customerProfile(phone) }.getOrNull()
        dossier.value = runCatching { repo.customerCard(phone) }.getOrNull()
        // The code starts from the loaded dossier but is kept in its own state. It stays null when
        // the dossier failed or has no code.
        erpCode.value = dossier.value?.erp_client_code
        loading.value = false
    }

    // Blank values fall through the chain. A blank display_name with a blank name shows the
    // formatted phone instead.
    val displayName = profile.value?.display_name?.ifBlank { null }
        ?: name.ifBlank { phone.formatPhone() }

    Column(modifier = Modifier.fillMaxSize().background(t.color.bg)) {
        Surface(color = t.color.surface, shadowElevation = t.elevation.hairline) {
            Row(
                Modifier.fillMaxWidth().statusBarsPadding().height(56.dp)
                    .padding(horizontal = t.space.sm),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Box(
                    Modifier.size(t.button.md).clip(CircleShape).squishClick(onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back", Modifier.size(t.icon.md), tint = t.color.fg) }
                Spacer(Modifier.width(t.space.xs))
                Text("Customer", style = SanchoType.title, color = t.color.fg)
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(t.space.lg),
            verticalArrangement = Arrangement.spacedBy(t.space.xl),
        ) {
            // Items receive the State holders rather than their values, so each item reads the
            // current value itself.
            item { CustomerHeaderItem(displayName, phone, onOpenChat, profile, dossier) }
            item { ErpCodeItem(erpCode, scope, repo, phone) }
            item { DossierItem(t, dossier, loading) }
            item { ActionsItem(t, dossier, loading) }
        }
    }
}
