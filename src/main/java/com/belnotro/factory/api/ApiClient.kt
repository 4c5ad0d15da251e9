package com.belnotro.factory.api

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private var retrofit: Retrofit? = null
    /**
     * Must end with a slash: Retrofit rejects a base URL without one, and paths such as
     * factory.php resolve relative to it. The setting factory.erp.url (a system property) points it
     * at another server, such as the ERP stand-in on this machine.
     */
    private var BASE_URL = System.getProperty("factory.erp.url") ?: "https://factory-erp.example/erp/api_v2/"
    var PRIVACY_POLICY_URL = "https://factory-erp.example/privacy.php"
    val client: Retrofit?
        get() {
            val client =
                OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS).build()
            // Built on first access and reused afterwards, so the 60-second read and connect
            // timeouts apply to every call.
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .client(client)
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit
        }
}
