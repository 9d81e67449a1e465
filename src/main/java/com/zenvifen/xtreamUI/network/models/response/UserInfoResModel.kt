/*
 * Gson model of the user_info section; keys missing from the JSON leave the empty defaults set
 * here.
 */
package com.zenvifen.xtreamUI.network.models.response

import com.google.gson.annotations.SerializedName

class UserInfoResModel {

    /**
     * Unlike the other scalar fields, auth is parsed as a number and stays 0 if absent.
     */
    @SerializedName("auth")
    var auth: Int = 0

    @SerializedName("username")
    var username: String = ""

    @SerializedName("password")
    var password: String = ""

    @SerializedName("message")
    var message: String = ""

    @SerializedName("status")
    var status: String = ""

    @SerializedName("exp_date")
    var expDate: String = ""

    @SerializedName("is_trial")
    var isTrial: String = ""

    @SerializedName("active_cons")
    var activeCons: String = ""

    @SerializedName("created_at")
    var createdAt: String = ""

    @SerializedName("max_connections")
    var maxConnections: String = ""

    /**
     * Defaults to an empty list when the key is missing.
     */
    @SerializedName("allowed_output_formats")
    var allowedOutputFormats: List<String> = listOf()

}
