/*
 * Sets up a Retrofit client for the given base URL, using Gson for JSON and RxJava 2 for results,
 * and forwards the player API call as a Single. Properties initialize from top to bottom, so
 * retrofit must stay declared above api.
 */
package com.zenvifen.xtreamUI.network

import com.google.gson.GsonBuilder
import com.zenvifen.xtreamUI.network.models.response.PlayerApiGetResponse
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class NetworkManager(private val baseURL: String) {

    /**
     * Retrofit requires the base URL to end in "/", otherwise build() throws IllegalArgumentException,
     * so a "/" is added to a baseURL without one.
     */
    private val retrofit: Retrofit = run {
        val gson   = GsonBuilder().create()
        val gsonConverterFactory = GsonConverterFactory.create(gson)

        // Reads fail after 45 seconds and connects fail after 30.
        val client = OkHttpClient.Builder()
            .readTimeout(45, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl(if (baseURL.endsWith("/")) baseURL else "$baseURL/")
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(gsonConverterFactory)
            .build()
    }

    /**
     * On first access, builds another NetworkManager with the same baseURL.
     */
    val shared : NetworkManager by lazy {
        NetworkManager(baseURL)
    }

    private val api: Api = retrofit.create(Api::class.java)

    /**
     * The request is sent only once the returned Single is subscribed.
     */
    fun playerApiGetSingle(username : String, password : String, type : String, output : String)
            : Single<PlayerApiGetResponse> {
        return api.playerApiGetSingle(username, password, type, output)
    }


}
