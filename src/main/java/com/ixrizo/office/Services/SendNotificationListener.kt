/*
 * Sends a push notification to each device token found under a database node, through
 * MainActivity's Retrofit apiService. The text comes from the email, body and name Ref holders,
 * read when the snapshot arrives, so they must be filled before then. The sender uid and receiver
 * go into the payload as given.
 */
package com.ixrizo.office.Services

import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.ixrizo.office.Services.Notifications.Data
import com.ixrizo.office.Services.Notifications.MyResponse
import com.ixrizo.office.Services.Notifications.Sender
import com.ixrizo.office.Services.Notifications.Token
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SendNotificationListener(
        private val mainActivity: MainActivity,
        private val firebaseuser: String?,
        private val email: Ref.ObjectRef<String>,
        private val body: Ref.ObjectRef<String>,
        private val name: Ref.ObjectRef<String>,
        private val receiver: String
          ) : ValueEventListener {


    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // Each child is read as a Token, so a node with three children sends three requests and
        // can show three toasts.
        for (snapshot in dataSnapshot.children) {
            val token = snapshot.getValue(Token::class.java)
            val data = Data(firebaseuser!!, R.drawable.logo_map1,   email.element+ " : "+ body.element, "Notification From Employee " + name.element + " : " + email.element, receiver)
            val sender = Sender(data, token!!.token.toString())

            mainActivity.apiService!!.sendNotification(sender)
                    .enqueue(object : Callback<MyResponse> {
                        override fun onResponse(call: Call<MyResponse>, response: Response<MyResponse>) {
                            // Only a 200 reply is inspected, where success 1 means delivered;
                            // other status codes and transport failures (onFailure) show nothing.
                            if (response.code() == 200) {
                                if (response.body()!!.success != 1) {
                                   Toast.makeText(mainActivity, "Failed to Sent Notification to the Admin. Admin is not login on his app or Network Problem", Toast.LENGTH_LONG).show()
                                }else{
                                    Toast.makeText(mainActivity, "Admin will be notified about your current available status", Toast.LENGTH_LONG).show()


                                }
                            }
                        }

                        override fun onFailure(call: Call<MyResponse>, t: Throwable) {

                        }
                    })
        }

    }

    override fun onCancelled(databaseError: DatabaseError) {

    }
}
