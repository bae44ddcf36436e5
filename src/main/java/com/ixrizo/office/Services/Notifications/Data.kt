/*
 * The payload that Gson serializes as the message's data object.
 */
package com.ixrizo.office.Services.Notifications

class Data(val user: String, val icon: Int, val body: String, val title: String, val receiver: String)
