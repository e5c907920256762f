package com.melmetor.cbnradio.services_new

import android.util.Log
import com.melmetor.cbnradio.helpers.Utilities
import com.melmetor.cbnradio.models.RecentResponse
import com.melmetor.cbnradio.models.RecentlyPlayed
import com.melmetor.cbnradio.models.Song
import com.melmetor.cbnradio.models.Station
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.http.URLProtocol
import io.ktor.http.path
import io.ktor.serialization.gson.gson

class RecentKtorRepository {
    // station name -> scraper id used in the metadata path
    val UUID_MAP= HashMap<String, String>()
    /**
     * Keys must match station.stationName exactly, case and spacing included, for the lookup in
     * getAllRecentlyPlayedFromSingleStation.
     */
    init {
        UUID_MAP["Classic Christian"]="70a15a20-41b9-4ace-9169-8bf3357ef13d"
        UUID_MAP["Country Christmas"]="f2877271-5668-47e7-b382-791c0c770157"
        UUID_MAP["News"]="f96605a3-9c5b-4ca0-87d9-864e14ae3aab"
        UUID_MAP["Fiesta Hoy"]="dbd931b8-0d78-4f41-84c6-e996e34f8983"
        UUID_MAP["Superbook"]="0c768c22-7a4f-4cf1-817c-ebbfcf91c170"
        UUID_MAP["Gospel"]="6d480cf5-933c-4823-a7fb-7bd100b7aae6"
        UUID_MAP["Contemporary"]="7605634a-6851-48f6-9e3a-dc42329e8bee"
        UUID_MAP["Cross Country"]="d5220d6c-561a-46c2-aba5-52f4053821e8"
        UUID_MAP["Praise"]="c8848796-e89c-4d54-8ee5-a0923f4aeba3"
        UUID_MAP["Selah"]="1940173b-fc28-4bc1-8049-5237b20a2bfc"
        UUID_MAP["Southern Gospel"]="48188f15-b314-4db7-a894-0be697b77284"
        UUID_MAP["Praise"]="c8848796-e89c-4d54-8ee5-a0923f4aeba3"
        UUID_MAP["Christmas"]="d119f16f-79db-4a5d-95d7-0e3c7149be1c"
    }



    suspend fun getRecentlyPlayed(): Song? {
        var songObj: Song? = null

        val client = HttpClient(Android) {
            install(ContentNegotiation) {
                gson()
            }
        }
        // There is no try here, so request or parsing exceptions propagate to the caller of
        // getRecentlyPlayed, after the client is closed.
        val req = client.use { client.get {
            url {
                protocol = URLProtocol.HTTPS
                host = "jetapi.streamguys.com"
                path("YOUR_API_KEY/scraper/f2877271-5668-47e7-b382-791c0c770157/metadata")
            }
        }.body<RecentlyPlayed>() }
        req?.let {
            songObj = Utilities.convertRecentPlayedToSongArray(req)
        }

        return songObj
    }

    /**
     * The result carries either songsArray or errorMsg, never both.
     */
    suspend fun getAllRecentlyPlayedFromSingleStation(station: Station?): RecentResponse{
        val songsArray = arrayListOf<Song>()
        val recentResponse = RecentResponse()
        // A null station returns a fresh response with no songs and no error message set.
        station ?: return recentResponse

        try{
            // A new client with Gson content negotiation is built on every call and closed after
            // its request.
            val client = HttpClient(Android) {
                install(ContentNegotiation) {
                    gson()
                }
            }
            // If the station name has no entry in UUID_MAP, the lookup is null and string
            // interpolation puts the literal text "null" into the path.
            val RECENT_URL ="YOUR_API_KEY/scraper/" +
                    "${UUID_MAP[station.stationName]}" +
                    "/metadata/all"
            val req = client.use { client.get {
                url {
                    protocol = URLProtocol.HTTPS
                    host = "jetapi.streamguys.com"
                    path(RECENT_URL)
                }
            }.body<ArrayList<RecentlyPlayed>>() }
            req?.let {
                //convert recent into song
                req.forEach {
                    songsArray.add(Utilities.convertRecentPlayedToSongArray(it))
                }
            }

            recentResponse.songsArray = songsArray

        }catch (ex: Exception){
            Log.e("GSON Station excep", "$ex")
            recentResponse.errorMsg = com.melmetor.cbnradio.models.Error().apply { message = "Recent playlist is not available for the selected station" }
        }
        return recentResponse
    }
}
