package com.telvabex.app.ui.order

import com.telvabex.app.data.BasketRequestDto
import com.telvabex.app.data.mock.Order

/**
 * A brief entry — either a WhatsApp order or a custom shop basket.
 */
sealed interface BriefItem {
    val sortKey: Long

    data class WhatsAppOrder(val order: Order) : BriefItem {
        override val sortKey: Long get() = order.receivedAtMillis
    }

    data class ShopCustom(val basket: BasketRequestDto) : BriefItem {
        /**
         * All shop baskets share key 0, so they rank below any WhatsApp order with a positive
         * receipt time.
         */
        override val sortKey: Long get() = 0L
    }
}
