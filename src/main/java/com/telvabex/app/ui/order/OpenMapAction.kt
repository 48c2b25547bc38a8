/*
 * Launches an external map at a call location as a zero-argument click callback, with the pin
 * labelled by the business name.
 */
package com.telvabex.app.ui.order

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import com.telvabex.app.data.CallLocationDto
import com.telvabex.app.data.mock.Order

/** Open the call location in a map app; failures are ignored. */
internal class OpenMapAction(
    private val columnScope: ColumnScope,
    private val loc: CallLocationDto,
    private val ctx: Context,
    private val order: Order,
) : () -> Unit {
    override fun invoke() {
        // Any exception is swallowed silently, for example when no installed app handles geo URIs.
        runCatching {
            // A blank business name falls back to the order's customer name, and encoding keeps
            // spaces or parentheses from breaking the query.
            val q = Uri.encode(loc.business.ifBlank { order.customerName })
            // For example, lat 1.5, lng 2.5 and label Cafe give geo:1.5,2.5?q=1.5,2.5(Cafe), which
            // is a labelled pin.
            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:${loc.lat},${loc.lng}?q=${loc.lat},${loc.lng}($q)")))
        }
    }
}
