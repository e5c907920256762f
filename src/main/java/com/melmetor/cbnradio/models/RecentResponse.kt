/*
 * Holds a recent-songs result whose error and song list start non-null.
 */
package com.melmetor.cbnradio.models

class RecentResponse {

  var errorMsg: Error
  var songsArray: ArrayList<Song>

    init {
        errorMsg = Error()
        songsArray = arrayListOf()
    }

}
