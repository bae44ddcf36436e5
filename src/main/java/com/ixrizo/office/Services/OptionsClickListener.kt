/*
 * Changes the signed-in user's password using two fields of the view v. It first re-authenticates
 * with the old password and only on success sets the new one, showing a toast for each outcome.
 */
package com.ixrizo.office.Services

import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth

class OptionsClickListener(private val mainActivity: MainActivity, private val v: View) : View.OnClickListener {

    override fun onClick(view: View?) {

        val mAuth = FirebaseAuth.getInstance()
        // currentUser!! throws if nobody is signed in.
        val firebaseUser = mAuth.currentUser!!
        val oldpass = v.findViewById<EditText>(R.id.oldpass)
        // Both fields are read once, at click time; an empty new password is passed on unchanged
        // for Firebase to accept or refuse.
        val oldpasst = oldpass.text.toString()
        val newpass = v.findViewById<EditText>(R.id.newpass)
        val newpasst = newpass.text.toString()
        // accounts sign in with "<phone>@office.com"
        val credential = EmailAuthProvider.getCredential(mainActivity.phoneofmine + "@office.com", oldpasst)

        firebaseUser.reauthenticate(credential).addOnCompleteListener(object : OnCompleteListener<Void> {
            override fun onComplete(task: Task<Void>) {
                if (task.isSuccessful) {

                    // Runs only after reauthentication succeeded, since Firebase needs a recent
                    // sign-in before it will change a password.
                    firebaseUser.updatePassword(newpasst).addOnCompleteListener(object : OnCompleteListener<Void> {
                        override fun onComplete(task: Task<Void>) {
                            if (task.isSuccessful) {
                                Toast.makeText(mainActivity, "Password Updated", Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(mainActivity, "Can not update new password", Toast.LENGTH_LONG).show()
                            }
                        }
                    })
                } else {
                    // Any reauthentication failure, network errors included, is reported as a
                    // wrong old password.
                    Toast.makeText(mainActivity, "Old Password not correct", Toast.LENGTH_LONG).show()

                }
            }
        })


    }
}
