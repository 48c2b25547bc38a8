package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** A change to a shop product; the backend keeps every field the edit leaves out. */
@Serializable
class EcomProductEdit
