/*
 * Binds one SkuDto to the pick callback, so each invocation passes that same item.
 */
package com.telvabex.app.ui.order

import com.telvabex.app.data.SkuDto

private class SkuPickAction(
    private val onPick: (SkuDto) -> Unit,
    private val sku: SkuDto
) : () -> Unit {
    override fun invoke() {
        onPick(sku)
    }
}
