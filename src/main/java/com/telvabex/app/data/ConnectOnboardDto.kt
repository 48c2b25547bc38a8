package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** Reply to the shop-payments onboarding request; the app only carries it. */
@Serializable
class ConnectOnboardDto
