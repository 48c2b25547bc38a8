/*
 * Shows two non-interactive MapLibre maps of one fixed route polyline and a fixed set of delivery
 * stops, both built on the same inline raster style. Each composable remembers one MapView, runs
 * its lifecycle from a DisposableEffect, and adds sources and layers inside the style-loaded
 * callback. That callback then sets a Compose state value, which starts a second effect that does
 * the later work. DeliveryMap fits the camera to the stops and grows the route line frame by frame
 * through pointsUpTo. DriverNavMap draws the whole route at once and recentres on whichever stop
 * index it is given.
 */
package com.telvabex.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.delay
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory.circleColor
import org.maplibre.android.style.layers.PropertyFactory.circleRadius
import org.maplibre.android.style.layers.PropertyFactory.circleStrokeColor
import org.maplibre.android.style.layers.PropertyFactory.circleStrokeWidth
import org.maplibre.android.style.layers.PropertyFactory.lineBlur
import org.maplibre.android.style.layers.PropertyFactory.lineCap
import org.maplibre.android.style.layers.PropertyFactory.lineColor
import org.maplibre.android.style.layers.PropertyFactory.lineJoin
import org.maplibre.android.style.layers.PropertyFactory.lineOpacity
import org.maplibre.android.style.layers.PropertyFactory.lineWidth
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Minimal style (spec version 8): one raster source that spreads 256-pixel {z}/{x}/{y} tiles over
 * three hosts, drawn by a single raster layer. Every other layer is added in code once this style
 * has loaded.
 */
private val STYLE_JSON = """{
  "version": 8,
  "sources": {
    "carto": {
      "type": "raster",
      "tiles": [
        "https://a.basemaps.cartocdn.com/dark_all/{z}/{x}/{y}.png",
        "https://b.basemaps.cartocdn.com/dark_all/{z}/{x}/{y}.png",
        "https://c.basemaps.cartocdn.com/dark_all/{z}/{x}/{y}.png"
      ],
      "tileSize": 256,
      "attribution": ""
    }
  },
  "layers": [ { "id": "carto", "type": "raster", "source": "carto" } ]
}"""

/**
 * Ordered polyline vertices, given longitude first as Point.fromLngLat expects. Both maps draw it.
 * DeliveryMap's animation starts from its first point and grows along it in this order.
 */
private val ROUTE: List<Point> = listOf(
    Point.fromLngLat(-3.37123, 40.48618), Point.fromLngLat(-3.36996, 40.48518), Point.fromLngLat(-3.36992, 40.48509),
    Point.fromLngLat(-3.36923, 40.48455), Point.fromLngLat(-3.36877, 40.48431), Point.fromLngLat(-3.36839, 40.48434),
    Point.fromLngLat(-3.36783, 40.48335), Point.fromLngLat(-3.36450, 40.48419), Point.fromLngLat(-3.36467, 40.48491),
    Point.fromLngLat(-3.36415, 40.48517), Point.fromLngLat(-3.36398, 40.48519), Point.fromLngLat(-3.36353, 40.48540),
    Point.fromLngLat(-3.36219, 40.48586), Point.fromLngLat(-3.36151, 40.48535), Point.fromLngLat(-3.36114, 40.48470),
    Point.fromLngLat(-3.36012, 40.48331), Point.fromLngLat(-3.35879, 40.48196), Point.fromLngLat(-3.35918, 40.48186),
    Point.fromLngLat(-3.36194, 40.48159), Point.fromLngLat(-3.36242, 40.48147), Point.fromLngLat(-3.36202, 40.48063),
    Point.fromLngLat(-3.36117, 40.47906), Point.fromLngLat(-3.36033, 40.47944), Point.fromLngLat(-3.36077, 40.47841),
    Point.fromLngLat(-3.36025, 40.47746), Point.fromLngLat(-3.35998, 40.47720), Point.fromLngLat(-3.35976, 40.47731),
    Point.fromLngLat(-3.35856, 40.47827), Point.fromLngLat(-3.35774, 40.47934), Point.fromLngLat(-3.35596, 40.48085),
    Point.fromLngLat(-3.35498, 40.48125), Point.fromLngLat(-3.35480, 40.48135), Point.fromLngLat(-3.35461, 40.48160),
    Point.fromLngLat(-3.35435, 40.48227), Point.fromLngLat(-3.35413, 40.48238), Point.fromLngLat(-3.35436, 40.48251),
    Point.fromLngLat(-3.35514, 40.48278), Point.fromLngLat(-3.35618, 40.48321), Point.fromLngLat(-3.35633, 40.48337),
    Point.fromLngLat(-3.35651, 40.48335), Point.fromLngLat(-3.35834, 40.48396), Point.fromLngLat(-3.35908, 40.48419),
    Point.fromLngLat(-3.35983, 40.48447), Point.fromLngLat(-3.36130, 40.48517), Point.fromLngLat(-3.36188, 40.48577),
    Point.fromLngLat(-3.36196, 40.48600), Point.fromLngLat(-3.36222, 40.48606), Point.fromLngLat(-3.36226, 40.48591),
    Point.fromLngLat(-3.36387, 40.48527), Point.fromLngLat(-3.36409, 40.48529), Point.fromLngLat(-3.36459, 40.48580),
    Point.fromLngLat(-3.36420, 40.48530), Point.fromLngLat(-3.36421, 40.48514), Point.fromLngLat(-3.36494, 40.48481),
    Point.fromLngLat(-3.36688, 40.48449), Point.fromLngLat(-3.36804, 40.48448), Point.fromLngLat(-3.36873, 40.48448),
    Point.fromLngLat(-3.37006, 40.48393), Point.fromLngLat(-3.37151, 40.48375), Point.fromLngLat(-3.37340, 40.48274),
    Point.fromLngLat(-3.37386, 40.48246), Point.fromLngLat(-3.37393, 40.48236), Point.fromLngLat(-3.37527, 40.48085),
    Point.fromLngLat(-3.37584, 40.48076), Point.fromLngLat(-3.37573, 40.48032), Point.fromLngLat(-3.37526, 40.48036),
    Point.fromLngLat(-3.37441, 40.48057), Point.fromLngLat(-3.37432, 40.48043), Point.fromLngLat(-3.37396, 40.47978),
    Point.fromLngLat(-3.37315, 40.47844), Point.fromLngLat(-3.37300, 40.47827), Point.fromLngLat(-3.37280, 40.47821),
    Point.fromLngLat(-3.37260, 40.47832), Point.fromLngLat(-3.37214, 40.47859), Point.fromLngLat(-3.37100, 40.47798),
    Point.fromLngLat(-3.36981, 40.47764), Point.fromLngLat(-3.36935, 40.47750), Point.fromLngLat(-3.36922, 40.47738),
    Point.fromLngLat(-3.36910, 40.47743), Point.fromLngLat(-3.36806, 40.47754), Point.fromLngLat(-3.36818, 40.47809),
    Point.fromLngLat(-3.36748, 40.47897), Point.fromLngLat(-3.36904, 40.47914), Point.fromLngLat(-3.37137, 40.47870),
    Point.fromLngLat(-3.37222, 40.47876), Point.fromLngLat(-3.37229, 40.47866), Point.fromLngLat(-3.37218, 40.47859),
    Point.fromLngLat(-3.37100, 40.47798), Point.fromLngLat(-3.37099, 40.47720), Point.fromLngLat(-3.36941, 40.47602)
)

/**
 * Order matters: DRIVER_STOPS pairs names with these by index, and DriverNavMap's targetStop
 * indexes this list directly. DeliveryMap fits its camera to these points, not to ROUTE.
 */
private val STOPS: List<Point> = listOf(
    Point.fromLngLat(-3.37120, 40.48620), Point.fromLngLat(-3.36450, 40.48380), Point.fromLngLat(-3.36180, 40.48280),
    Point.fromLngLat(-3.36020, 40.47950), Point.fromLngLat(-3.35780, 40.47680), Point.fromLngLat(-3.36480, 40.48560),
    Point.fromLngLat(-3.36900, 40.48060), Point.fromLngLat(-3.36940, 40.47600)
)

/** Driver delivery stops paired with their display names. */
val DRIVER_STOPS: List<Pair<String, Point>> = listOf(
    "Carnicería Alba" to STOPS[0],
    "Cervecería Lúpulo" to STOPS[1],
    "Horno La Espiga" to STOPS[2],
    "Mesón Olivo" to STOPS[3],
    "Colmado Sierra" to STOPS[4],
    "El Rincón de Goya" to STOPS[5],
    "Taberna Sur" to STOPS[6],
    "Mercado 7 — Puesto 12" to STOPS[7],
)

/**
 * Shows the route drawing itself in over the stops. The map is created and configured once, and
 * later recompositions only reuse the same view.
 */
@Composable
fun DeliveryMap(modifier: Modifier = Modifier, animateRoute: Boolean = true) {
    val context = LocalContext.current
    val t = tokens()

    // MapLibre's colour properties take ARGB ints. These values are captured once, in the style
    // callback of an effect keyed on Unit, so a later theme change does not recolour a map that
    // has already loaded.
    val saffronInt = t.color.saffron.toArgb()
    val stopRingInt = t.color.onHero.toArgb()

    // MapLibre.getInstance must run before a MapView is constructed. Doing both inside remember
    // makes this happen once per composition lifetime.
    val mapView = remember {
        MapLibre.getInstance(context)
        MapView(context)
    }
    // Stays null until the style callback has added the route source. Setting it is what starts
    // the animation effect.
    var routeSource by remember { mutableStateOf<GeoJsonSource?>(null) }

    // Drives the view through create, start and resume while the composable is present, and tears
    // it down in reverse order on dispose. It is keyed on Unit, so it runs only once.
    DisposableEffect(Unit) {
        mapView.onCreate(null)
        mapView.onStart()
        mapView.onResume()

        mapView.getMapAsync { map ->
            map.uiSettings.apply {
                // With gestures off, the camera moves only where this code sets it.
                setAllGesturesEnabled(false)
                setAttributionEnabled(false)
                setLogoEnabled(false)
                setCompassEnabled(false)
            }
            map.setStyle(Style.Builder().fromJson(STYLE_JSON)) { style ->
                val src = GeoJsonSource("route", LineString.fromLngLats(listOf(ROUTE.first())))
                style.addSource(src)

                // Layers render in the order they are added, so the wide blurred glow goes first
                // and sits under the sharp line. Both read the "route" source, so each setGeoJson
                // call updates both.
                style.addLayer(
                    LineLayer("route-glow", "route").withProperties(
                        lineColor(saffronInt), lineWidth(12f), lineOpacity(0.22f),
                        lineBlur(4f), lineCap("round"), lineJoin("round"),
                    )
                )
                style.addLayer(
                    LineLayer("route-line", "route").withProperties(
                        lineColor(saffronInt), lineWidth(5f),
                        lineCap("round"), lineJoin("round"),
                    )
                )

                // Added after the route layers, so the stop dots draw on top of the line.
                val stopPts = FeatureCollection.fromFeatures(
                    STOPS.map { Feature.fromGeometry(it) }
                )
                style.addSource(GeoJsonSource("stops", stopPts))
                style.addLayer(
                    CircleLayer("stop-dots", "stops").withProperties(
                        circleColor(saffronInt), circleRadius(6.5f),
                        circleStrokeColor(stopRingInt), circleStrokeWidth(2.5f),
                    )
                )

                val boundsB = LatLngBounds.Builder()
                STOPS.forEach { boundsB.include(LatLng(it.latitude(), it.longitude())) }
                val bounds = boundsB.build()
                // 72 dp of padding converted to pixels; for example, a density of 3.0 gives 216 px
                // on each side.
                val pad = (72 * context.resources.displayMetrics.density).toInt()
                // Any exception from fitting the bounds becomes null here. A null result, thrown
                // or returned, falls back to the fixed centre and zoom below.
                val camera = runCatching {
                    map.getCameraForLatLngBounds(bounds, intArrayOf(pad, pad, pad, pad))
                }.getOrNull()
                map.setCameraPosition(
                    camera ?: CameraPosition.Builder()
                        .target(LatLng(40.48150, -3.36480)).zoom(13.7).build()
                )
                // Set last, so the animation only begins after the layers and camera are in place.
                routeSource = src
            }
        }
        onDispose {
            mapView.onPause()
            mapView.onStop()
            mapView.onDestroy()
        }
    }

    // Animated route draws in over ~1.3s
    LaunchedEffect(routeSource) {
        // Returns while the style is still loading; the effect reruns once routeSource changes.
        // animateRoute is not a key and is read only when the effect starts.
        val src = routeSource ?: return@LaunchedEffect
        if (!animateRoute) {
            src.setGeoJson(LineString.fromLngLats(ROUTE)); return@LaunchedEffect
        }
        val total = 64
        // Steps 0 through 64 give 65 frames with frac = i/64. Frame 0 shows only the start point,
        // and frame 64 (frac 1.0) shows the full route.
        for (i in 0..total) {
            val frac = i.toFloat() / total
            src.setGeoJson(LineString.fromLngLats(pointsUpTo(ROUTE, frac)))
            delay(20) // ~1.3s total
        }
    }

    AndroidView(factory = { mapView }, modifier = modifier)
}

/**
 * Returns the prefix of route that covers frac of its total length. The last point is interpolated
 * inside the segment where that length runs out. For example, with segment lengths 3 and 1 (total
 * 4) and frac 0.5, the target is 2: the first segment already reaches it, so the result is the
 * start plus a point two thirds of the way along that first segment.
 */
private fun pointsUpTo(route: List<Point>, frac: Float): List<Point> {
    // The ends return without measuring: frac 0 or below gives just the start point, and 1 or
    // above gives the whole list.
    if (frac <= 0f) return listOf(route.first())
    if (frac >= 1f) return route
    // Segment lengths are recomputed on every call, once per animation frame.
    val segs = DoubleArray(route.size - 1)
    var total = 0.0
    for (i in 0 until route.size - 1) {
        segs[i] = dist(route[i], route[i + 1]); total += segs[i]
    }
    val target = total * frac
    val out = mutableListOf(route.first())
    var acc = 0.0
    for (i in 0 until route.size - 1) {
        // This is the first segment whose end reaches the target, so the cut point lies inside it.
        if (acc + segs[i] >= target) {
            // The clamp keeps rounding from placing the interpolated point outside the segment.
            val f = ((target - acc) / segs[i]).coerceIn(0.0, 1.0)
            val a = route[i]; val b = route[i + 1]
            out.add(Point.fromLngLat(a.longitude() + (b.longitude() - a.longitude()) * f,
                       a.latitude() + (b.latitude() - a.latitude()) * f))
            return out
        }
        // This segment is covered in full, so its end vertex is kept and its length is added to
        // the running total.
        acc += segs[i]; out.add(route[i + 1])
    }
    return out
}

/**
 * Straight-line distance in raw degrees, with longitude and latitude treated alike. For example, a
 * 0.003 by 0.004 degree step gives 0.005. pointsUpTo uses it only through ratios, so the units
 * cancel.
 */
private fun dist(a: Point, b: Point): Double =
    hypot(a.longitude() - b.longitude(), a.latitude() - b.latitude())

/** Bearing (deg, 0 = north) from [a] to [b]. */
private fun bearingDeg(a: Point, b: Point): Double {
    val lat1 = Math.toRadians(a.latitude()); val lat2 = Math.toRadians(b.latitude())
    val dLon = Math.toRadians(b.longitude() - a.longitude())
    val y = sin(dLon) * cos(lat2)
    val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
    return (Math.toDegrees(atan2(y, x)) + 360) % 360
}

/**
 * Driver map: the full route with all delivery stops, with the camera
 * centred on the target stop.
 */
@Composable
fun DriverNavMap(targetStop: Int, modifier: Modifier = Modifier) {
    // Unlike DeliveryMap, this draws the route in full at once and has no fitting step. The camera
    // comes only from the targetStop effect.
    val context = LocalContext.current
    val t = tokens()
    val accentInt = t.color.accentRust.toArgb()
    val ringInt = t.color.onHero.toArgb()

    val mapView = remember { MapLibre.getInstance(context); MapView(context) }
    // Set to true only after every source and layer has been added. Until then the camera effect
    // does nothing.
    var styleReady by remember { mutableStateOf(false) }

    DisposableEffect(Unit) {
        mapView.onCreate(null); mapView.onStart(); mapView.onResume()
        mapView.getMapAsync { map ->
            map.uiSettings.apply {
                setAllGesturesEnabled(false); setAttributionEnabled(false)
                setLogoEnabled(false); setCompassEnabled(false)
            }
            map.setStyle(Style.Builder().fromJson(STYLE_JSON)) { style ->
                style.addSource(GeoJsonSource("dn-route", LineString.fromLngLats(ROUTE)))
                style.addLayer(
                    LineLayer("dn-glow", "dn-route").withProperties(
                        lineColor(accentInt), lineWidth(16f), lineOpacity(0.25f),
                        lineBlur(5f), lineCap("round"), lineJoin("round"),
                    )
                )
                style.addLayer(
                    LineLayer("dn-line", "dn-route").withProperties(
                        lineColor(accentInt), lineWidth(7f),
                        lineCap("round"), lineJoin("round"),
                    )
                )
                // Delivery stop pins.
                val pins = FeatureCollection.fromFeatures(STOPS.map { Feature.fromGeometry(it) })
                style.addSource(GeoJsonSource("dn-stops", pins))
                style.addLayer(
                    CircleLayer("dn-dots", "dn-stops").withProperties(
                        circleColor(accentInt), circleRadius(6f),
                        circleStrokeColor(ringInt), circleStrokeWidth(2.5f),
                    )
                )
                // Changing this state reruns the camera effect below, which is keyed on it.
                styleReady = true
            }
        }
        onDispose {
            mapView.onPause(); mapView.onStop(); mapView.onDestroy()
        }
    }

    // Once the style is loaded, centre the camera on the target stop (clamped to the valid range).
    LaunchedEffect(styleReady, targetStop) {
        if (!styleReady) return@LaunchedEffect
        // With eight stops the last index is 7, so a targetStop of 10 shows stop 7, and -1 shows
        // stop 0.
        val idx = targetStop.coerceIn(0, STOPS.lastIndex)
        val target = STOPS[idx]
        // The map is fetched again through getMapAsync instead of being kept from the setup
        // callback. Each change of targetStop recentres at a fixed zoom, with tilt and bearing
        // reset to zero.
        mapView.getMapAsync { map ->
            map.cameraPosition = CameraPosition.Builder()
                .target(LatLng(target.latitude(), target.longitude()))
                .zoom(15.4).tilt(0.0).bearing(0.0).build()
        }
    }

    // The factory hands back the remembered view, so AndroidView hosts the same MapView that the
    // effects configure.
    AndroidView(factory = { mapView }, modifier = modifier)
}
