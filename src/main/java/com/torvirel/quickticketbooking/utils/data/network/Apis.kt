/*
 * Declares three Retrofit calls that all POST to the same ARService path with the same XML
 * headers. They differ only in the request body the caller builds, the webService query value and
 * the envelope type the XML converter parses the reply into. Being suspend functions, they return
 * the parsed envelope directly and throw HttpException on a non-2xx reply.
 */
package com.torvirel.quickticketbooking.utils.data.network

import com.torvirel.quickticketbooking.utils.data.network.response.CreateTicketResponseEnvelope
import com.torvirel.quickticketbooking.utils.data.network.response.GetUserDetailsResponseEnvelope
import com.torvirel.quickticketbooking.utils.data.network.response.LoginResponseEnvelope

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface Apis {


    @Headers(
        "Content-Type: application/atom+xml",
        "Accept-Charset: utf-8"
    )
    /**
     * server falls back to remedyapp when left out, while webService has no default and must be
     * passed; Retrofit drops a query parameter whose value is null.
     */
    @POST("ARService")
    suspend fun login(
        @Body requestBody: RequestBody,
        @Query("server") server: String?="remedyapp",
        @Query("webService") webService: String?
    ): LoginResponseEnvelope

    @Headers(
        "Content-Type: application/atom+xml",
        "Accept-Charset: utf-8"
    )
    @POST("ARService")
    suspend fun getUserDetails(
        @Body requestBody: RequestBody,
        @Query("server") server: String?="remedyapp",
        @Query("webService") webService: String?
    ): GetUserDetailsResponseEnvelope

    @Headers(
        "Content-Type: application/atom+xml",
        "Accept-Charset: utf-8"
    )
    @POST("ARService")
    suspend fun createTicket(
        @Body requestBody: RequestBody,
        @Query("server") server: String?="remedyapp",
        @Query("webService") webService: String?
    ): CreateTicketResponseEnvelope

}
