/*
 * Looks up the item at the given index and applies the content-type function to it; out-of-range
 * indexes throw.
 */
package com.telvabex.app.ui.order

import com.telvabex.app.data.SkuDto

class SkuItemsContentType(
    private val contentType: (SkuDto) -> Any?,
    private val items: List<SkuDto>
) : (Int) -> Any? {
    override fun invoke(
        index: Int
    ): Any? = contentType.invoke(items[index])
}
