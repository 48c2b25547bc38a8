/*
 * Declares a no-argument action object whose invoke does nothing when called.
 */
package com.telvabex.app.ui.components.kit

internal object MemoryReceiptAction4 : Function0<Unit> {
  override operator fun invoke() {
  }
}
