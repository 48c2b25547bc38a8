/*
 * Stand-in for MapLibre's Android SDK, a native map renderer that Robolectric can't load. Only the
 * members the app calls; it renders nothing and records what it is given (style, sources, layers,
 * camera, markers) so the app's map code runs.
 */
package org.maplibre.android

import android.content.Context

/** The SDK's entry point: one instance per process, initialised with the application context. */
class MapLibre private constructor(val context: Context) {
    companion object {
        private var instance: MapLibre? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MapLibre =
            instance ?: MapLibre(context.applicationContext).also { instance = it }
    }
}
