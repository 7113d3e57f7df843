/*
 * Carries one API outcome: Success with the parsed value, Failure with error details, or Loading
 * before any result exists.
 */
package com.torvirel.quickticketbooking.utils.data.network

import okhttp3.ResponseBody

sealed class Resource<out T> {
    data class Success<out T>(val value: T) : Resource<T>()
    data class Failure(
        val isNetworkError: Boolean,
        val errorCode: Int?,
        val errorBody: ResponseBody?
    ) : Resource<Nothing>()

    object Loading : Resource<Nothing>()
}
