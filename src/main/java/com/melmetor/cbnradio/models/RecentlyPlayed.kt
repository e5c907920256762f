/*
 * Represents one recently played entry with stream title, date and timestamp, all nullable and
 * null by default, with Gson keys from SerializedName.
 */
package com.melmetor.cbnradio.models

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
class RecentlyPlayed(

    @SerializedName("StreamTitle")
    var StreamTitle: String? = null,

    @SerializedName("date")
    var date: String? = null,

    @SerializedName("timestamp")
    var timestamp: Long? = null
)
