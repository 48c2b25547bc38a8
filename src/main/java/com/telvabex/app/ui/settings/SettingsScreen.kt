package com.telvabex.app.ui.settings

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Science
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.telvabex.app.ui.theme.tokens

/**
 * Appears twice in the share text, as the spoken code and as the link suffix, so changing it
 * changes both.
 */
const val REFERRAL_CODE = "ROCOTO-FRIEND"

@Composable
fun SettingsScreen(
    onOpenTeam: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenFounder: () -> Unit,
    onBack: () -> Unit,
) {
    val t = tokens()
    // Read here during composition because composition locals can't be read inside the onShare
    // click lambda.
    val ctx = LocalContext.current
    Column(Modifier.fillMaxSize().background(t.color.bg)) {
        SettingsBar("Settings", onBack)
        // Scroll is applied before padding, so the padding scrolls with the content instead of
        // staying fixed at the edges.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(t.space.lg),
            verticalArrangement = Arrangement.spacedBy(t.space.md),
        ) {
            SectionLabel("COMPANY")
            CompanyHeaderCard()

            SectionLabel("BILLING")
            BillingCard()

            SectionLabel("TEAM")
            TeamMemberCard(onOpen = onOpenTeam)

            SectionLabel("PREFERENCES")
            SettingRow(Icons.Rounded.Notifications, "Notifications", "New orders, dispatch results, mentions.", onOpenNotifications)
            SettingRow(Icons.AutoMirrored.Rounded.Logout, "Sign out", "End this session on this device.", {})

            // Referral — its own card.
            ReferralCard(onShare = {
                share(
                    ctx,
                    "I use Rocoto for my orders. Use my code $REFERRAL_CODE and we each get a " +
                        "free month: https://referrals.example/r/$REFERRAL_CODE",
                )
            })

            // Adds to the column's spacedBy gap, setting the founder row further apart from the
            // rows above.
            Spacer(Modifier.height(t.space.sm))
            SettingRow(Icons.Rounded.Science, "Founder · demo", "Seed data, reset and demo controls.", onOpenFounder)
            Spacer(Modifier.height(t.space.xl))
        }
    }
}

private fun share(ctx: Context, text: String) {
    val i = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) }
    // Any exception from starting the chooser is dropped, so a failed share does nothing visible.
    runCatching { ctx.startActivity(Intent.createChooser(i, null)) }
}
