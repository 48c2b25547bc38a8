package com.telvabex.app.ui.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.BoxScope
import com.telvabex.app.data.CallLocationDto

/** Opens the location in the device's map app (geo: intent with a label). */
internal class OpenMapAction(
    private val scope: BoxScope,
    private val dto: CallLocationDto,
    private val context: Context,
    private val name: String,
) : () -> Unit {
    override fun invoke() {
        runCatching {
            // Falls back to the contact name when business is blank; encoding stops spaces or
            // parentheses in the label from breaking the query.
            val label = Uri.encode(dto.business.ifBlank { name })
            val uri = Uri.parse("geo:${dto.lat},${dto.lng}?q=${dto.lat},${dto.lng}($label)")
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        // No maps app installed / launch failed — fail silently rather than crash.
    }
}
