/*
 * Identity function on Int that returns its argument unchanged, so 0 gives 0.
 */
package com.telvabex.app.ui.order

private object SkuPickerIdentity3 : (Int) -> Int {
    override fun invoke(
        it: Int
    ): Int = it
}
