/*
 * Three access levels, from full Admin down to view-only Viewer.
 */
package com.telvabex.app.ui.surfaces

enum class TeammateRole { Admin, Operator, Viewer }
