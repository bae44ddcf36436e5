// Stand-in for the AirLocation library, which is not served: the device's last known location
// from Android's LocationManager, GPS first, then the network.
package mumayank.com.airlocationlibrary

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

class AirLocation(activity: Activity, requestPermissions: Boolean, optimize: Boolean, callbacks: Callbacks) {

    enum class LocationFailedEnum { PERMISSION_NOT_GRANTED, NO_LOCATION }

    interface Callbacks {
        fun onSuccess(locations: ArrayList<Location>)
        fun onFailure(locationFailedEnum: LocationFailedEnum)
    }

    /**
     * Ignores requestPermissions and optimize and reads only the last fix; the real library can
     * ask for permission and fetch a fresh location.
     */
    init {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callbacks.onFailure(LocationFailedEnum.PERMISSION_NOT_GRANTED)
        } else {
            val manager = activity.getSystemService(LocationManager::class.java)
            val location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (location == null) callbacks.onFailure(LocationFailedEnum.NO_LOCATION) else callbacks.onSuccess(arrayListOf(location))
        }
    }
}
