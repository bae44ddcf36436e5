/*
 * Shows the signed-in employee's screen. onCreate builds the FCM Retrofit client, starts a
 * one-time read of the user's phone, fills the navigation bar and asks for the map. Bar and
 * password-sheet clicks go to NavigationClickListener and OptionsClickListener, which are handed
 * this activity. sendNotification starts two database reads whose listeners share Ref boxes for
 * the sender's email and name. MyAsyncTask1 looks up an address off the main thread and writes it
 * back on the main thread.
 */
package com.ixrizo.office.Services

import android.Manifest
import android.location.Geocoder
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.ixrizo.office.Services.Notifications.APIService
import com.luseen.spacenavigation.SpaceItem
import com.luseen.spacenavigation.SpaceNavigationView
import kotlin.jvm.internal.Ref
import mumayank.com.airlocationlibrary.AirLocation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The map and the space navigation bar of the signed-in employee. */
class MainActivity : AppCompatActivity() {

    var firebaseUser: FirebaseUser? = null
    var adminuid = ""
    var phoneofmine = ""
    var gmap: GoogleMap? = null
    var airloc: AirLocation? = null
    var lat1 = 0.0
    var lng1 = 0.0
    var apiService: APIService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Null when nobody is signed in; the !! below then throws and onCreate fails.
        firebaseUser = FirebaseAuth.getInstance().currentUser
        // fcm.url can point at another server; responses are handed to the main thread.
        apiService = Retrofit.Builder().baseUrl(System.getProperty("fcm.url", "https://fcm.googleapis.com/")!!)
                .addConverterFactory(GsonConverterFactory.create()).callbackExecutor(mainExecutor)
                .build().create(APIService::class.java)

        // Read once, not watched: a later change to users/<uid>/phone never reaches phoneofmine.
        FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("phone")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A missing phone gives null, and Kotlin's toString on null yields the
                        // text "null", so that word is what gets stored.
                        phoneofmine = dataSnapshot.getValue(String::class.java).toString()
                    }

                    override fun onCancelled(databaseError: DatabaseError) {}
                })

        val spaceNavigationView = findViewById<SpaceNavigationView>(R.id.space)
        // Admin becomes item 0 and Phone item 1, in the order of these calls.
        spaceNavigationView.addSpaceItem(SpaceItem("Admin", R.drawable.logo_map1))
        spaceNavigationView.addSpaceItem(SpaceItem("Phone", R.drawable.carr))
        spaceNavigationView.setSpaceOnClickListener(NavigationClickListener(this, spaceNavigationView))

        loadMap()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.changepassword) return super.onOptionsItemSelected(item)
        val dialog = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.changepassword, null)
        // Each menu tap builds a new sheet and a new OptionsClickListener bound to that sheet's
        // view.
        sheetView.findViewById<Button>(R.id.changepass).setOnClickListener(OptionsClickListener(this, sheetView))
        dialog.setContentView(sheetView)
        dialog.show()
        return true
    }

    fun askforlocations() {
        // Asks for fine and coarse location together under request code 1; the answer comes back
        // asynchronously.
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1)
    }

    fun loadMap() {
        // gmap stays null until the map is ready and this callback runs.
        findViewById<MapView>(R.id.map).getMapAsync { gmap = it }
    }

    /** Sends message to the receiver's devices, with the sender's email and name. */
    fun sendNotification(receiver: String, sender: String?, message: String) {
        // ContactDetailsListener and SendNotificationListener get the same boxes, so a value
        // stored in one listener is visible to the other.
        val email = Ref.ObjectRef<String>()
        val name = Ref.ObjectRef<String>()
        val body = Ref.ObjectRef<String>()
        body.element = message
        val reference = FirebaseDatabase.getInstance().reference
        // sender!! throws for a null sender before any read starts.
        reference.child("users").child(sender!!).addListenerForSingleValueEvent(ContactDetailsListener(email, name))
        // equalTo after orderByKey keeps only the child keyed by receiver: for admin1 the snapshot
        // holds just Tokens/admin1, and it is empty when that key is missing.
        reference.child("Tokens").orderByKey().equalTo(receiver)
                .addListenerForSingleValueEvent(SendNotificationListener(this, sender, email, body, name, receiver))
    }

    /** Saves the first address line of (latitude, longitude) as users/<uid>/address. */
    inner class MyAsyncTask1 : AsyncTask<Double, Void, String?>() {

        /**
         * params[0] is the latitude and params[1] the longitude, and the !! makes both required;
         * this runs on a worker thread, so the blocking Geocoder lookup does not stall the UI.
         */
        override fun doInBackground(vararg params: Double?): String? {
            val addresses = Geocoder(this@MainActivity).getFromLocation(params[0]!!, params[1]!!, 1)
            // A null or empty result list gives null.
            return addresses?.firstOrNull()?.getAddressLine(0)
        }

        /**
         * Runs on the main thread after doInBackground; a null result writes nothing, so an
         * earlier address stays.
         */
        override fun onPostExecute(result: String?) {
            if (result != null) {
                FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).child("address").setValue(result)
            }
        }
    }
}
