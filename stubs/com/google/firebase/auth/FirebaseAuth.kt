// Stand-in for Firebase Authentication, a sign-in service: email accounts kept in memory.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class AuthCredential internal constructor(internal val email: String, internal val password: String)

object EmailAuthProvider {
    @JvmStatic
    fun getCredential(email: String, password: String) = AuthCredential(email, password)
}

class FirebaseUser internal constructor(val uid: String, private val email: String, private var password: String) {

    fun reauthenticate(credential: AuthCredential): Task<Void> =
            if (credential.email == email && credential.password == password) Tasks.forResult(null)
            else Tasks.forException(Exception("The password is invalid"))

    fun updatePassword(newPassword: String): Task<Void> {
        if (newPassword.length < 6) return Tasks.forException(Exception("The password is too weak"))
        password = newPassword
        return Tasks.forResult(null)
    }
}

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    val uid get() = currentUser?.uid

    /** Makes the account and signs it in. */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<Void> {
        // Succeeds at once for any email and password; the real service rejects an email already
        // in use or a password under six characters.
        currentUser = FirebaseUser(UUID.randomUUID().toString(), email, password)
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
