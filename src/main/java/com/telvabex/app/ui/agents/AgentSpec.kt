/*
 * Holds an agent's id, names, role, icon and avatar, with the avatar defaulting to the emp_orders
 * drawable.
 */
package com.telvabex.app.ui.agents

import androidx.compose.ui.graphics.vector.ImageVector
import com.telvabex.app.R

data class AgentSpec(
    val id: String,
    val firstName: String,
    val name: String,
    val role: String,
    val icon: ImageVector,
    val avatar: Int = R.drawable.emp_orders,
)
