package com.torvirel.quickticketbooking.utils.data.network

import retrofit2.Retrofit
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

class RemoteDataSource {
    /**
     * A new Retrofit instance is built on every call.
     */
    fun <Api> buildApi(
        api: Class<Api>
    ):Api{
        // The base URL must end in "/" for Retrofit to accept it and resolve "ARService" under
        // services/. The system property arservice.baseUrl points the app at another server.
        val retrofit= Retrofit.Builder()
            .baseUrl(System.getProperty("arservice.baseUrl") ?: "https://servicedesk.example/arsys/services/")
            .addConverterFactory(SimpleXmlConverterFactory.create())
            .build()
        return retrofit.create(api)
    }
}
