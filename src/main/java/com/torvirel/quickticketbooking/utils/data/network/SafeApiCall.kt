/*
 * Runs a suspend API call on the IO dispatcher and hands back a Resource instead of letting
 * exceptions escape. Any class implementing the interface inherits this default method.
 */
package com.torvirel.quickticketbooking.utils.data.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException

interface SafeApiCall {
    suspend fun <T> safeApiCall(
        apiCall: suspend () -> T
    ): Resource<T> {
        return withContext(Dispatchers.IO) {
            try {
                Resource.Success(apiCall.invoke())
            } catch (throwable: Throwable) {
                // An HttpException means the server replied with a non-2xx status, so its code and
                // error body are kept; any other throwable, such as an IOException from a failed
                // connection, becomes a network error with no code.
                when (throwable) {
                    is HttpException -> {
                        Resource.Failure(false, throwable.code(), throwable.response()?.errorBody())
                    }
                    else -> {
                        Resource.Failure(true, null, null)
                    }
                }
            }
        }
    }

}
