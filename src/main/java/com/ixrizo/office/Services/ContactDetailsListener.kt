/*
 * Copies a user record's email and name into caller-supplied Ref holders when a Firebase read
 * delivers it, so any code sharing those holders sees the values afterwards.
 */
package com.ixrizo.office.Services

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

class ContactDetailsListener (private val email: Ref.ObjectRef<String>, private val name:Ref.ObjectRef<String>) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // A missing child turns into the text "null" here rather than a null value.
        email.element = dataSnapshot.child("email").getValue(String::class.java).toString()
        name.element = dataSnapshot.child("name").getValue(String::class.java).toString()

    }

    override fun onCancelled(databaseError: DatabaseError) {

    }
}
