/*
 * Origin kinds recorded in each MemoryFact's source field.
 */
package com.telvabex.app.data.mock

enum class MemorySource { VoiceNote, Order, Photo, Manual }
