/*
 * Key function that ignores its argument and always returns null.
 */
package com.telvabex.app.ui.order

object SkuItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(
        it: Any?
    ): Nothing? = null
}
