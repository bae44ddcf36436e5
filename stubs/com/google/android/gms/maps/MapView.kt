// Stand-in for Google Maps, a renderer from Google Play services that is absent here: a plain
// view whose map keeps the markers added and the last camera update.
package com.google.android.gms.maps

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class MapView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val map = GoogleMap()

    /**
     * Answers at once; the real MapView calls back later on the main thread, once the map is
     * ready.
     */
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
}

class GoogleMap internal constructor() {
    val markers = ArrayList<MarkerOptions>()
    var camera: CameraUpdate? = null
        private set

    fun addMarker(options: MarkerOptions) = markers.add(options)

    fun animateCamera(update: CameraUpdate) {
        camera = update
    }
}

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
