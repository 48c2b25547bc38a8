/*
 * Maps an index to the key of that list item; out-of-range indexes throw.
 */
package com.telvabex.app.ui.order

import com.telvabex.app.data.SkuDto

class SkuItemsKey(
    private val key: (SkuDto) -> Any,
    private val items: List<SkuDto>
) : (Int) -> Any {
    override fun invoke(
        index: Int
    ): Any = key.invoke(items[index])
}
