/*
 * Robolectric tests that drive MainActivity through startOffice against the test database and
 * FcmServer. They check what onCreate builds and that sendNotification posts to the receiver's
 * token. They cover success, a failed send and a missing token, as well as the four outcomes of
 * the password sheet.
 */
package com.ixrizo.office.Services

import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import fcm.FcmServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheMapAndTheBar() {
        val activity = startOffice()
        val bar = activity.findViewById<ViewGroup>(R.id.space)
        // The bar's children run left to right: item 0, then the centre button labelled Locate,
        // then item 1.
        assertEquals(listOf("Admin", "Locate", "Phone"), (0 until bar.childCount).map { (bar.getChildAt(it) as Button).text.toString() })
        assertNotNull(activity.gmap)
        assertNotNull(activity.apiService)
        // phoneofmine is already set because startOffice idles the looper, which runs the posted
        // phone read.
        assertEquals(PHONE, activity.phoneofmine)
    }

    @Test
    fun sendNotificationPostsToTheReceiversToken() {
        val activity = startOffice()
        val uid = FirebaseAuth.getInstance().uid
        activity.sendNotification(ADMIN, uid, "ONLINE")
        // The FCM reply comes back through Retrofit's callback executor from another thread, so
        // the looper is idled repeatedly until the toast appears.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Admin will be notified about your current available status" })
        val message = FcmServer.received.single()
        val data = message["data"].asJsonObject
        assertEquals("admin-token", message["to"].asString)
        assertEquals(listOf(uid, R.drawable.logo_map1.toString(), "$EMAIL : ONLINE", "Notification From Employee Eve : $EMAIL", ADMIN),
                listOf("user", "icon", "body", "title", "receiver").map { data[it].asString })

        // A blank token makes FcmServer answer success 0, which the app reports with a failure
        // toast.
        database.child("Tokens/$ADMIN/token").setValue(" ")
        activity.sendNotification(ADMIN, uid, "ONLINE")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast().startsWith("Failed to Sent Notification") })

        // With the Tokens entry removed, nothing should be posted; idle plus a short sleep give
        // any stray request time to arrive before the count is checked.
        database.child("Tokens/$ADMIN").setValue(null)
        activity.sendNotification(ADMIN, uid, "OFFLINE")
        idle()
        Thread.sleep(300)
        assertEquals(1, FcmServer.received.size)
    }

    @Test
    fun changePasswordNeedsTheOldOneAndSixCharacters() {
        val activity = startOffice()
        // short fails because updatePassword needs six characters; the fourth case uses the third
        // case's new password as the old one, which proves the change took effect.
        for ((old, new, toast) in listOf(Triple("wrong1", "newsecret", "Old Password not correct"),
                Triple("secret1", "short", "Can not update new password"),
                Triple("secret1", "newsecret", "Password Updated"),
                Triple("newsecret", "another1", "Password Updated"))) {
            shadowOf(activity).clickMenuItem(R.id.changepassword)
            val sheet = ShadowDialog.getLatestDialog()
            sheet.findViewById<EditText>(R.id.oldpass).setText(old)
            sheet.findViewById<EditText>(R.id.newpass).setText(new)
            sheet.findViewById<Button>(R.id.changepass).performClick()
            idle()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
    }
}
