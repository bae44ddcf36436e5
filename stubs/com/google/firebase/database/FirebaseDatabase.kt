// Stand-in for the Firebase Realtime Database client, which is not served: one in-memory tree a
// process. Reads are answered later on the main looper, as the real client answers from the network.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseError

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(databaseError: DatabaseError)
}

class FirebaseDatabase private constructor() {
    val reference get() = DatabaseReference(emptyList())

    companion object {
        private val instance = FirebaseDatabase()
        internal val root = HashMap<String, Any?>()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** Maps become HashMaps all the way down, so that stored data and snapshots share nothing. */
internal fun copy(value: Any?): Any? =
        if (value is Map<*, *>) value.entries.associateTo(HashMap<String, Any?>()) { it.key.toString() to copy(it.value) } else value

open class Query internal constructor(internal val path: List<String>, private val onlyKey: String? = null) {

    fun equalTo(key: String) = Query(path, key)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        var value = copy(path.fold(FirebaseDatabase.root as Any?) { node, key -> (node as? Map<*, *>)?.get(key) })
        if (onlyKey != null) value = (value as? Map<*, *>)?.filterKeys { it == onlyKey }
        val snapshot = DataSnapshot(path.lastOrNull(), value)
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }
}

class DatabaseReference internal constructor(path: List<String>) : Query(path) {

    fun child(pathString: String) = DatabaseReference(path + pathString.split("/"))

    fun orderByKey(): Query = this

    /** A null value removes the node. */
    fun setValue(value: Any?): Task<Void> {
        var node = FirebaseDatabase.root
        for (key in path.dropLast(1)) {
            @Suppress("UNCHECKED_CAST")
            node = node.getOrPut(key) { HashMap<String, Any?>() } as HashMap<String, Any?>
        }
        if (value == null) node.remove(path.last()) else node[path.last()] = copy(value)
        return Tasks.forResult(null)
    }

    fun updateChildren(children: Map<String, Any>): Task<Void> {
        children.forEach { (key, value) -> child(key).setValue(value) }
        return Tasks.forResult(null)
    }
}

class DataSnapshot internal constructor(val key: String?, private val value: Any?) {

    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { DataSnapshot(it.key.toString(), it.value) } ?: emptyList()

    fun child(path: String): DataSnapshot =
            path.split("/").fold(this) { snapshot, key -> DataSnapshot(key, (snapshot.value as? Map<*, *>)?.get(key)) }

    /** The stored value itself, or for a class with a no-arg constructor one built from a stored map. */
    fun <T> getValue(type: Class<T>): T? = when {
        type.isInstance(value) -> type.cast(value)
        // A value of another type gives null here, where the real client throws a
        // DatabaseException for the failed conversion.
        value !is Map<*, *> || type.constructors.none { it.parameterCount == 0 } -> null
        else -> type.getConstructor().newInstance().also { instance ->
            for (field in type.declaredFields) if (value.containsKey(field.name)) {
                field.isAccessible = true
                field.set(instance, value[field.name])
            }
        }
    }
}
