/*
 * View contract that receives the fetched list of recently played songs for display.
 */
package com.melmetor.cbnradio.views.more.recent;

import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.Song;

import java.util.ArrayList;

interface IRecentlyPlayedFragment extends IBaseView {

    void songsFetched(ArrayList<Song> songs);
}
