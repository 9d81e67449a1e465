package com.zenvifen.xtreamUI.network

import com.zenvifen.xtreamUI.network.models.response.PlayerApiGetResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The panel's player API, relative to the base URL that NetworkManager is given.
 */
interface Api {

    @GET("player_api.php")
    fun playerApiGetSingle(@Query("username") username: String,
                           @Query("password") password: String,
                           @Query("type") type: String,
                           @Query("output") output: String): Single<PlayerApiGetResponse>
}
