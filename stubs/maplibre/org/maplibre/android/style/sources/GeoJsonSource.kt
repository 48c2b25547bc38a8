/* Stand-in for MapLibre's GeoJSON source (see org.maplibre.android.MapLibre). */
package org.maplibre.android.style.sources

import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Geometry

open class Source(val id: String)

/** Holds the GeoJSON it was last given, as the renderer would draw it. */
class GeoJsonSource(id: String) : Source(id) {
    var geoJson: String = ""
        private set

    constructor(id: String, geometry: Geometry) : this(id) { setGeoJson(geometry) }
    constructor(id: String, features: FeatureCollection) : this(id) { geoJson = features.toJson() }

    fun setGeoJson(geometry: Geometry) { geoJson = geometry.toJson() }
}
