package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** A SKU's rush-delivery limits; the app only carries it. */
@Serializable
class AsapEnvelopeDto
