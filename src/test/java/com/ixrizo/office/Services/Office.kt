/*
 * Helpers shared by the Robolectric tests. startOffice seeds an employee, an admin and the admin's
 * token, then builds MainActivity. Database callbacks are posted to the main looper, so read and
 * tapBar run idle before returning, and waitFor covers work that other threads hand back.
 */
package com.ixrizo.office.Services

import android.os.Looper
import android.view.ViewGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.FirebaseDatabase
import fcm.FcmServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

const val ADMIN = "admin1"
const val PHONE = "5550001"
const val EMAIL = "eve@office.com"

/**
 * Started on first use and kept for the whole test run, so every test posts to the same server.
 */
private val fcmUrl by lazy { FcmServer.start() }

val database get() = FirebaseDatabase.getInstance().reference

/** Signs a new employee in, seeds the database and starts MainActivity as the app does. */
fun startOffice(share: String? = "OFF"): MainActivity {
    // Set before the activity is built, because onCreate reads fcm.url when it makes the Retrofit
    // client.
    System.setProperty("fcm.url", fcmUrl)
    FcmServer.received.clear()
    FirebaseAuth.getInstance().createUserWithEmailAndPassword("$PHONE@office.com", "secret1")
    val user = mapOf("name" to "Eve", "phone" to PHONE, "email" to EMAIL, "admincontact" to ADMIN)
    // A null share leaves the share key out entirely instead of storing a value.
    database.child("users/" + FirebaseAuth.getInstance().uid).setValue(if (share == null) user else user + ("share" to share))
    database.child("users/$ADMIN").setValue(mapOf("name" to "Ada", "phone" to "5550002", "email" to "ada@office.com"))
    database.child("Tokens/$ADMIN").setValue(mapOf("token" to "admin-token"))
    // setup drives create, start and resume; idle then runs the reads that onCreate posted, such
    // as the phone read.
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
}

/** What the database holds at path, as the app would read it. */
fun read(path: String): Any? {
    var value: Any? = null
    database.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            value = dataSnapshot.getValue(Any::class.java)
        }

        override fun onCancelled(databaseError: DatabaseError) {}
    })
    // The listener is posted to the main looper, so value stays null until idle runs it.
    idle()
    return value
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until the condition holds, for work that other threads hand back. */
fun waitFor(condition: () -> Boolean): Boolean {
    // Up to 100 tries 50 ms apart, about five seconds, before giving up with false.
    repeat(100) {
        idle()
        if (condition()) return true
        Thread.sleep(50)
    }
    return false
}

/** The bar holds item 0, the centre button and item 1, in that order. */
fun MainActivity.tapBar(child: Int) {
    findViewById<ViewGroup>(R.id.space).getChildAt(child).performClick()
    idle()
}
