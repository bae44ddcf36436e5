/*
 * A Retrofit interface that POSTs a Sender as JSON to fcm/send under the base URL and parses the
 * reply as MyResponse.
 */
package com.ixrizo.office.Services.Notifications

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface APIService {
    // YOUR_FCM_SERVER_KEY is a placeholder for the project's FCM server key.
    @Headers("Content-Type:application/json", "Authorization:key=YOUR_FCM_SERVER_KEY")
    @POST("fcm/send")
    fun sendNotification(@Body body: Sender): Call<MyResponse>
}
