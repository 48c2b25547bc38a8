package com.telvabex.app.ui.agents

// Returns its argument unchanged.
private object EmailLinkSheetIdentityInt2 : (Int) -> Int { override fun invoke(v: Int) = v }
