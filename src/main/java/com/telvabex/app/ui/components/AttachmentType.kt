package com.telvabex.app.ui.components

/** Kinds of attachment the user can pick. */
enum class AttachmentType { DOCUMENT, CAMERA, GALLERY, AUDIO, LOCATION, CONTACT, POLL }
