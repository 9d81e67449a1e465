/*
 * Gson target for the player API reply; a section absent from the JSON keeps its empty default.
 */
package com.zenvifen.xtreamUI.network.models.response

import com.google.gson.annotations.SerializedName

class PlayerApiGetResponse {

    @SerializedName("user_info")
    var userInfo: UserInfoResModel = UserInfoResModel()

    @SerializedName("server_info")
    var serverInfo: ServerInfoResModel = ServerInfoResModel()

}
