package com.telvabex.app.ui.settings

/**
 * Empty action used inside SettingsScreen.
 */
private object SettingsScreenNoOp : () -> Unit {
  /**
   * Has no effect when invoked, and the object is one shared instance.
   */
  override fun invoke() {}
}
