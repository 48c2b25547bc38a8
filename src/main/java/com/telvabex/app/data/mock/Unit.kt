/*
 * Two-valued unit enum with constants Kg and Ud.
 */
package com.telvabex.app.data.mock

enum class Unit { Kg, Ud }
