package com.telvabex.app.ui.agents

// Returns its argument unchanged.
private object EmailLinkSheetIdentityInt : (Int) -> Int { override fun invoke(v: Int) = v }
