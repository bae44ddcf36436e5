// Stand-in for the Google Maps model classes (Google Play services, absent here): plain values.
package com.google.android.gms.maps.model

/**
 * Stores coordinates as given; the real LatLng clamps latitude and wraps longitude.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class BitmapDescriptor internal constructor(val resourceId: Int)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

class MarkerOptions {
    var position: LatLng? = null
    var title: String? = null
    var icon: BitmapDescriptor? = null
    var flat = false

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String) = apply { this.title = title }
    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }
    fun flat(flat: Boolean) = apply { this.flat = flat }
}
