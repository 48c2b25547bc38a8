package com.telvabex.app.ui.order

/** Open chat with the customer of a shop basket. */
internal class OpenChatForShopAction(
    private val onOpenChat: (String, String, String) -> Unit,
    private val item: BriefItem,
) : () -> Unit {
    /**
     * The item must be a ShopCustom, or the cast throws ClassCastException.
     */
    override fun invoke() = onOpenChat((item as BriefItem.ShopCustom).basket.phone_number, (item as BriefItem.ShopCustom).basket.customer_name, "")
}
