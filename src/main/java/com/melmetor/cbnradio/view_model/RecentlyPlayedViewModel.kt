/*
 * Fetches recently played songs from RecentKtorRepository and publishes them as LiveData.
 * getRecentlyPlayed launches a loop in viewModelScope that loads a station's recent list into
 * stationListState and then waits ten seconds. getRecentSong loads one song into songState on
 * demand. Each fetch builds a new repository instance.
 */
package com.melmetor.cbnradio.view_model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melmetor.cbnradio.interfaces.IBaseView
import com.melmetor.cbnradio.models.RecentResponse
import com.melmetor.cbnradio.models.Song
import com.melmetor.cbnradio.models.Station
import com.melmetor.cbnradio.services_new.RecentKtorRepository
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RecentlyPlayedViewModel : ViewModel(), IBaseView {
    /**
     * Starts as an empty Song(), so observers get a non-null value before any fetch.
     */
    private val uiSongState = MutableLiveData(Song())
    /**
     * Has no initial value, so observers receive nothing until the first station fetch completes.
     */
    private val uiStationListState = MutableLiveData<RecentResponse>()
    fun getRecentlyPlayed(station: Station?, applicationContext: Context) {
        // Refreshes the station's recent songs every 10 seconds
        viewModelScope.launch {
            while (NonCancellable.isActive) {
                getRecentSongsFromStation(station)
                // delay suspends cancellably, so cancelling viewModelScope ends the loop here.
                delay(10000L)
            }
        }
    }

    suspend fun getRecentSong() {
        val ktorService = RecentKtorRepository()
        uiSongState.value = ktorService.getRecentlyPlayed()
    }

    override fun onError(error: String) {
        TODO("Not yet implemented")
    }

    override fun onInvalidSession(error: String) {
        TODO("Not yet implemented")
    }

    override fun showLoader() {
        TODO("Not yet implemented")
    }

    override fun hideLoader() {
        TODO("Not yet implemented")
    }

    /**
     * These are read-only views, so only this class can write the backing MutableLiveData.
     */
    val songState: LiveData<Song>
        get() = uiSongState

    val stationListState: LiveData<RecentResponse>
        get() = uiStationListState
        suspend fun getRecentSongsFromStation(station: Station?) {
        val ktorService = RecentKtorRepository()
        val songs = ktorService.getAllRecentlyPlayedFromSingleStation(station)
        uiStationListState.value = songs
    }
}
