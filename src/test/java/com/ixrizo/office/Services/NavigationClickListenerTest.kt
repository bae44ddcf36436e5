/*
 * Robolectric tests for the navigation bar's clicks, driven through tapBar. AnswerShadow makes
 * reverse geocoding fixed, so an address can be checked as plain coordinate text. The tests cover
 * item 0's contact sheet and item 1's sheet on click and on reselect. They also cover the centre
 * button's marker and the share switch, both its starting state and its toggling, which writes the
 * share state, the coordinates and the address and notifies the admin.
 */
package com.ixrizo.office.Services

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import fcm.FcmServer
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Gives every Geocoder the same answer; Robolectric's own shadow answers per instance. */
@Implements(Geocoder::class)
class AnswerShadow {
    /**
     * Returns one address whose first line is latitude,longitude as text, so (1.5, 2.5) becomes
     * "1.5,2.5".
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int) = listOf(Address(Locale.US).apply { setAddressLine(0, "$latitude,$longitude") })
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnswerShadow::class])
class NavigationClickListenerTest {

    @Test
    fun item0ShowsTheAdminsContact() {
        val activity = startOffice()
        // Item 0 starts selected, so item 1 is tapped first to make the next tap a click rather
        // than a reselect.
        activity.tapBar(2)
        activity.tapBar(0)
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Ada", "5550002", "ada@office.com"), listOf(R.id.myname, R.id.myphone, R.id.myemail).map { sheet.findViewById<TextView>(it).text.toString() })
        // adminuid ends up equal to the admincontact that startOffice seeds.
        assertEquals(ADMIN, activity.adminuid)
    }

    @Test
    fun item1ShowsAnotherPhoneWhenTappedAndReselected() {
        val activity = startOffice()
        // The first pass is a click, since item 0 was selected; the second is a reselect, and both
        // must show the same sheet.
        for (i in 1..2) {
            activity.tapBar(2)
            val sheet = ShadowDialog.getLatestDialog()
            assertTrue(sheet.isShowing)
            // design_bottom_sheet is the dialog's container, and its first child is the view set
            // as content.
            val content = sheet.findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet).getChildAt(0)
            assertEquals("Another Phone", (content as TextView).text)
            sheet.dismiss()
        }
    }

    @Test
    fun centreButtonMarksEachFix() {
        val activity = startOffice()
        // Granting fine location lets AirLocation reach the last known fix; with none recorded
        // yet, the first tap changes nothing.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.tapBar(1)
        assertEquals(listOf(0.0, 0.0, 0, null), listOf(activity.lat1, activity.lng1, activity.gmap!!.markers.size, activity.gmap!!.camera))
        val locations = shadowOf(activity.getSystemService(LocationManager::class.java))
        for ((lat, lng) in listOf(1.5 to 2.5, 3.0 to 4.0)) {
            locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng })
            activity.tapBar(1)
            val marker = activity.gmap!!.markers.last()
            val camera = activity.gmap!!.camera!!
            assertEquals(listOf(lat, lng), listOf(activity.lat1, activity.lng1))
            assertEquals(listOf(LatLng(lat, lng), "Current Position", R.drawable.carr), listOf(marker.position, marker.title, marker.icon!!.resourceId))
            assertEquals(listOf(LatLng(lat, lng), 19f), listOf(camera.target, camera.zoom))
        }
        assertEquals(2, activity.gmap!!.markers.size)
    }

    @Test
    fun reselectingItem0ShowsTheSharedStateOnTheSwitch() {
        for ((share, on) in listOf("ON" to true, null to false)) {
            // Item 0 is selected at start, so this tap is a reselect and shows the switch sheet;
            // share ON checks the switch, while a missing share leaves it off.
            startOffice(share).tapBar(0)
            assertEquals(on, ShadowDialog.getLatestDialog().findViewById<SwitchCompat>(R.id.switchtrack).isChecked)
        }
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun theSwitchSharesTheLocationWithTheAdmin() {
        val activity = startOffice()
        val uid = FirebaseAuth.getInstance().uid
        activity.lat1 = 1.5
        activity.lng1 = 2.5
        activity.tapBar(2)
        activity.tapBar(0)
        // Tapping item 1 and then item 0 shows the contact sheet; the second tap on item 0
        // reselects it and shows the switch.
        activity.tapBar(0)
        val switch = ShadowDialog.getLatestDialog().findViewById<SwitchCompat>(R.id.switchtrack)
        for ((state, toast) in listOf("ON" to "Live Sharing ON", "OFF" to "Live Sharing Stop")) {
            // The first click turns sharing on and the second turns it off; each click sends one
            // FCM message and writes share.
            switch.performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertTrue(waitFor { FcmServer.received.isNotEmpty() })
            val message = FcmServer.received.removeAt(0)
            assertEquals("admin-token", message["to"].asString)
            assertEquals("$EMAIL : " + if (state == "ON") "ONLINE" else "OFFLINE", message["data"].asJsonObject["body"].asString)
            assertEquals(state, read("users/$uid/share"))
        }
        assertEquals(listOf("1.5", "2.5"), listOf(read("users/$uid/latitudes"), read("users/$uid/longitudes")))
        // The address is written after a background geocode, so the test waits for it.
        assertTrue(waitFor { read("users/$uid/address") == "1.5,2.5" })
    }
}
