/*
 * Gson fills success from the reply; other reply fields are ignored.
 */
package com.ixrizo.office.Services.Notifications

class MyResponse(val success: Int)
