/*
 * The request body: Gson writes data and the target token as to.
 */
package com.ixrizo.office.Services.Notifications

class Sender(val data: Data, val to: String)
