package com.telvabex.app.ui.agents

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import com.telvabex.app.R

// An external accounting/ERP service that can be listed for connection.
private data class Integration(
    val id: String,
    val name: String,
    val blurb: String,
    val accent: Color,
    @DrawableRes val logoRes: Int? = null,
    val gated: Boolean = true,
) {
    companion object {
        /**
         * Every entry omits gated, so all default to true, and each passes a logo, so logoRes is
         * never null here. Each accent has a leading 0xFF alpha, so all are fully opaque; list
         * order is kept.
         */
        val all = listOf(
            Integration("sage50", "Sage 50", "Spain's standard SMB accounting",
                Color(0xFF00D639), R.drawable.logo_sage50),
            Integration("a3innuva", "a3innuva", "Wolters Kluwer cloud accounting",
                Color(0xFF3C7DD9), R.drawable.logo_a3innuva),
            Integration("holded", "Holded", "Cloud ERP & invoicing",
                Color(0xFFFF5C5C), R.drawable.logo_holded),
            Integration("stelorder", "STEL Order", "Sales & order management",
                Color(0xFFF08020), R.drawable.logo_stelorder),
            Integration("quipu", "TeamSystem Quipu", "Cloud invoicing & accounting",
                Color(0xFF2EA3DD), R.drawable.logo_quipu),
        )
    }
}
