/*
 * Gson model of the server_info section; each field defaults to 0 or an empty string, which stays
 * when its key is absent.
 */
package com.zenvifen.xtreamUI.network.models.response

import com.google.gson.annotations.SerializedName

class ServerInfoResModel {

    @SerializedName("timestamp_now")
    var timestampNow: Long = 0

    @SerializedName("url")
    var url: String = ""

    /**
     * Port numbers are read as strings here, not ints.
     */
    @SerializedName("port")
    var port: String = ""

    @SerializedName("https_port")
    var httpsPort: String = ""

    @SerializedName("server_protocol")
    var serverProtocol: String = ""

    @SerializedName("rtmp_port")
    var rtmpPort: String = ""

    @SerializedName("timezone")
    var timezone: String = ""

    @SerializedName("time_now")
    var timeNow: String = ""
}
