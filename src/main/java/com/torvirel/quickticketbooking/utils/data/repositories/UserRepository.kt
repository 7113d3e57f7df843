/*
 * Exposes three suspending user operations (login, fetching user details and creating a ticket).
 * Each forwards an OkHttp request body and a web service name to the matching Apis call through
 * safeApiCall, which returns the outcome as a Resource. The only state is the injected Apis
 * instance, so the calls need no particular order.
 */
package com.torvirel.quickticketbooking.utils.data.repositories

import com.torvirel.quickticketbooking.utils.data.network.Apis
import com.torvirel.quickticketbooking.utils.data.network.Resource
import com.torvirel.quickticketbooking.utils.data.network.SafeApiCall
import com.torvirel.quickticketbooking.utils.data.network.response.CreateTicketResponseEnvelope
import com.torvirel.quickticketbooking.utils.data.network.response.GetUserDetailsResponseEnvelope
import com.torvirel.quickticketbooking.utils.data.network.response.LoginResponseEnvelope
import okhttp3.RequestBody

/**
 * SafeApiCall is listed without constructor arguments, so it is an interface, and safeApiCall
 * comes from it.
 */
class UserRepository(private val apis: Apis) : SafeApiCall {
    suspend fun login(
        requestBody: RequestBody,
        webService:String
    ): Resource<LoginResponseEnvelope> {
        return safeApiCall {
            // Because webService is passed by name, it binds to that parameter of Apis.login
            // wherever it sits in the parameter list.
            apis.login(requestBody, webService = webService)
        }
    }

    suspend fun getUserDetails(requestBody: RequestBody, webService:String): Resource<GetUserDetailsResponseEnvelope> {
        return safeApiCall {
            apis.getUserDetails(requestBody, webService = webService)
        }
    }

    suspend fun createTicketApi(requestBody: RequestBody, webService: String):Resource<CreateTicketResponseEnvelope> {
        return safeApiCall {
            apis.createTicket(requestBody, webService = webService)
        }
    }
}
