/*
 * Handles taps on MainActivity's space-navigation bar. Item 0 opens bottom sheets built from
 * Firebase reads: a click shows the admin's contact details, and a reselect shows this device's
 * live-sharing switch. Item 1 shows a fixed sheet. The centre button gets a location fix and marks
 * it on the map. State passes through MainActivity fields: the item-0 click stores adminuid and
 * the centre button stores lat1/lng1, and the sharing switch later uses both. So tapping in that
 * order gives the switch a real admin and real coordinates.
 */
package com.ixrizo.office.Services

import android.location.Location
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.luseen.spacenavigation.SpaceNavigationView
import com.luseen.spacenavigation.SpaceOnClickListener
import mumayank.com.airlocationlibrary.AirLocation

open class NavigationClickListener(private val mainActivity: MainActivity, private val spaceNavigationView: SpaceNavigationView) : SpaceOnClickListener {

    /**
     * Item 0 chains two single reads: the signed-in user's node gives the admin's uid, then the
     * admin's node fills the sheet.
     */
    override fun onItemClick(itemIndex: Int, itemName: String) {

        if (itemIndex == 0) {
            // firebaseUser!! throws if MainActivity holds no signed-in user.
            val myRef = FirebaseDatabase.getInstance().reference.child("users").child(mainActivity.firebaseUser!!.uid)

            myRef.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val admincontact = dataSnapshot.child("admincontact").getValue(String::class.java).toString()

                    val dialog = BottomSheetDialog(mainActivity)
                    val sheetView = mainActivity.layoutInflater.inflate(R.layout.myinfo, null)
                    // Kept on MainActivity so later ONLINE/OFFLINE notifications go to this admin;
                    // a missing admincontact gives the text "null", which is then used as the
                    // lookup key below.
                    mainActivity.adminuid = admincontact
                    val database = FirebaseDatabase.getInstance()
                    val userref = database.reference.child("users")
                    var email = ""
                    var phone = ""
                    var name = ""

                    try {
                        // show the admin's contact details
                        userref.child(mainActivity.adminuid).addListenerForSingleValueEvent(object : ValueEventListener {
                            // Runs after the sheet is already on screen, so the three text views
                            // fill in only once the admin record arrives.
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                try {
                                    phone = dataSnapshot.child("phone").getValue(String::class.java).toString()
                                    name = dataSnapshot.child("name").getValue(String::class.java).toString()
                                    email = dataSnapshot.child("email").getValue(String::class.java).toString()

                                    val adminname = sheetView.findViewById<TextView>(R.id.myname)
                                    adminname.text = name

                                    val adminphone = sheetView.findViewById<TextView>(R.id.myphone)
                                    adminphone.text = phone

                                    val adminemail = sheetView.findViewById<TextView>(R.id.myemail)
                                    adminemail.text = email


                                } catch (n: NullPointerException) {

                                }
                            }

                            override fun onCancelled(databaseError: DatabaseError) {

                            }
                        })

                    } catch (n: Exception) {

                    }


                    // The sheet is shown without waiting for the inner read, so the fields first
                    // show the layout's own text.
                    dialog.setContentView(sheetView)
                    dialog.show()
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })
        } else if (itemIndex == 1) {

            // Item 1 shows a fixed sheet with no data loaded.
            val dialog = BottomSheetDialog(mainActivity)
            val sheetView = mainActivity.layoutInflater.inflate(R.layout.anotherphoneinfo, null)
            dialog.setContentView(sheetView)
            dialog.show()

        }

    }

    /**
     * Asks MainActivity for location access, then starts a one-off AirLocation fix, but only if a
     * map already exists.
     */
    override fun onCentreButtonClick() {

        try {
            // A failure in the permission step is swallowed, so the fix below is still attempted.
            mainActivity.askforlocations()
        } catch (ie: Exception) {
        }

        if (mainActivity.gmap != null)
        {
            mainActivity.airloc = AirLocation(mainActivity, true, true, object : AirLocation.Callbacks {
                override fun onFailure(locationFailedEnum: AirLocation.LocationFailedEnum) {

                }

                override fun onSuccess(locations: ArrayList<Location>) {

                    // Only the first location the library reports is used.
                    val l = locations[0]
                    if (mainActivity.gmap != null) {

                        // These are the values the sharing switch later uploads, so turning
                        // sharing on before any fix sends whatever lat1/lng1 held before.
                        mainActivity.lat1 = l.latitude
                        mainActivity.lng1 = l.longitude

                        val latLng = LatLng(l.latitude, l.longitude)
                        mainActivity.gmap!!.addMarker(MarkerOptions().position(latLng).title("Current Position").icon(BitmapDescriptorFactory.fromResource(R.drawable.carr)).flat(true))

                        // Zoom 19 frames the marker at street level.
                        mainActivity.gmap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 19f))
                    } else {
                        // The map went away between starting the fix and this callback, so it is
                        // reloaded instead of drawn on.
                        mainActivity.loadMap()

                    }

                }
            })
        }

    }

    /**
     * Reselecting item 0 reads the user's node twice in a row before building the sheet, then a
     * third read loads the stored sharing state into the switch.
     */
    override fun onItemReselected(itemIndex: Int, itemName: String) {
        if (itemIndex == 0) {

            val database = FirebaseDatabase.getInstance()
            val userref = database.reference.child("users")

            userref.child(mainActivity.firebaseUser!!.uid).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {


                    userref.child(mainActivity.firebaseUser!!.uid).addListenerForSingleValueEvent(object : ValueEventListener {
                        // This second snapshot is not read; the read only delays building the
                        // sheet until it returns.
                        override fun onDataChange(dataSnapshot: DataSnapshot) {


                            try {

                                val dialog = BottomSheetDialog(mainActivity)
                                val inflater = LayoutInflater.from(mainActivity)
                                val sheetView = inflater.inflate(R.layout.thisdeviceinfo, null)




                                // The change listener below is attached before this read returns,
                                // so it skips the change that loading the stored state makes.
                                var loading = false
                                userref.child(mainActivity.firebaseUser!!.uid).addListenerForSingleValueEvent(object : ValueEventListener {
                                    override fun onDataChange(dataSnapshot: DataSnapshot) {

                                        // set the switch to the state stored on the server
                                        val state = dataSnapshot.child("share").getValue(String::class.java).toString()
                                        loading = true
                                        // Only the exact text "ON" checks the switch; "OFF", any
                                        // other value or a missing child ("null") leaves it
                                        // unchecked.
                                        sheetView.findViewById<SwitchCompat>(R.id.switchtrack).isChecked = state == "ON"
                                        loading = false

                                    }

                                    override fun onCancelled(databaseError: DatabaseError) {}
                                })

                                sheetView.findViewById<SwitchCompat>(R.id.switchtrack).setOnCheckedChangeListener { buttonView, isChecked ->
                                    if (loading) return@setOnCheckedChangeListener
                                    // Turning on writes share=ON, uploads the last fix, and only
                                    // after that update succeeds starts MyAsyncTask1 and tells the
                                    // admin ONLINE.
                                    if (isChecked) {

                                        Toast.makeText(mainActivity, "Live Sharing ON", Toast.LENGTH_LONG).show()

                                        userref.child(mainActivity.firebaseUser!!.uid).child("share").setValue("ON")

                                        val mAuth = FirebaseAuth.getInstance()
                                        // currentUser!! throws if nobody is signed in; its uid
                                        // names the same node as mainActivity.firebaseUser above.
                                        val firebaseUser = mAuth.currentUser!!

                                        try {
                                            val coordinates = HashMap<String, Any>()
                                            // Coordinates are stored as text, so 12.5 becomes
                                            // "12.5"; updateChildren writes only these two keys
                                            // and leaves the user's other children in place.
                                            coordinates["latitudes"] = mainActivity.lat1.toString()
                                            coordinates["longitudes"] = mainActivity.lng1.toString()

                                            userref.child(firebaseUser.uid).updateChildren(coordinates).addOnCompleteListener(object : OnCompleteListener<Void> {
                                                override fun onComplete(task: Task<Void>) {
                                                    if (task.isSuccessful) {
                                                        // Gets the same lat1/lng1 that were just uploaded.
                                                        mainActivity.MyAsyncTask1().execute(mainActivity.lat1, mainActivity.lng1)
                                                        // adminuid is the value stored by the item-0 click;
                                                        // before that click it holds whatever MainActivity
                                                        // started with.
                                                        mainActivity.sendNotification(mainActivity.adminuid, FirebaseAuth.getInstance().uid, "ONLINE")

                                                    }
                                                }
                                            })

                                        } catch (ex: Exception) {
                                        }

                                    } else {
                                        // Turning off only writes share=OFF and sends OFFLINE; the
                                        // stored coordinates stay as they were.
                                        Toast.makeText(mainActivity, "Live Sharing Stop", Toast.LENGTH_LONG).show()

                                        userref.child(mainActivity.firebaseUser!!.uid).child("share").setValue("OFF")

                                        mainActivity.sendNotification(mainActivity.adminuid, FirebaseAuth.getInstance().uid, "OFFLINE")

                                    }
                                }


                                // The sheet appears right away, and the switch settles when the
                                // state read returns.
                                dialog.setContentView(sheetView)
                                dialog.show()


                            } catch (e: Exception) {


                                // Any exception while inflating or wiring the sheet ends here
                                // instead of reaching the read callback's caller.
                                Toast.makeText(mainActivity, "Can't Show Device Info", Toast.LENGTH_SHORT).show()
                            }

                        }

                        override fun onCancelled(databaseError: DatabaseError) {

                        }
                    })

                }

                override fun onCancelled(databaseError: DatabaseError) {

                }
            })

        } else if (itemIndex == 1) {
            // Same fixed sheet as a first click on item 1.
            val dialog = BottomSheetDialog(mainActivity)
            val sheetView = mainActivity.layoutInflater.inflate(R.layout.anotherphoneinfo, null)
            dialog.setContentView(sheetView)
            dialog.show()

        }
    }

}
