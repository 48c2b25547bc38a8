/* Stand-in for MapLibre's style layers (see org.maplibre.android.MapLibre). */
package org.maplibre.android.style.layers

/**
 * Colour properties keep the Int they are given here, where MapLibre's PropertyFactory turns it
 * into an rgba string.
 */
class PropertyValue<T>(val name: String, val value: T)

open class Layer(val id: String, val sourceId: String) {
    val properties = mutableMapOf<String, Any?>()
    fun withProperties(vararg values: PropertyValue<*>) = apply { values.forEach { properties[it.name] = it.value } }
}

class LineLayer(id: String, sourceId: String) : Layer(id, sourceId)
class CircleLayer(id: String, sourceId: String) : Layer(id, sourceId)

object PropertyFactory {
    @JvmStatic fun lineColor(color: Int) = PropertyValue("line-color", color)
    @JvmStatic fun lineWidth(width: Float) = PropertyValue("line-width", width)
    @JvmStatic fun lineOpacity(opacity: Float) = PropertyValue("line-opacity", opacity)
    @JvmStatic fun lineBlur(blur: Float) = PropertyValue("line-blur", blur)
    @JvmStatic fun lineCap(cap: String) = PropertyValue("line-cap", cap)
    @JvmStatic fun lineJoin(join: String) = PropertyValue("line-join", join)
    @JvmStatic fun circleColor(color: Int) = PropertyValue("circle-color", color)
    @JvmStatic fun circleRadius(radius: Float) = PropertyValue("circle-radius", radius)
    @JvmStatic fun circleStrokeColor(color: Int) = PropertyValue("circle-stroke-color", color)
    @JvmStatic fun circleStrokeWidth(width: Float) = PropertyValue("circle-stroke-width", width)
}
