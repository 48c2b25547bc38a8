/*
 * Maps a SkuDto to its id, returned as an untyped key value.
 */
package com.telvabex.app.ui.order

import com.telvabex.app.data.SkuDto

private object SkuIdSelector : (SkuDto) -> Any {
    override fun invoke(
        it: SkuDto
    ): Any = it.id
}
