/*
 * Declares the callback a view receives once a song suggestion has been accepted.
 */
package com.melmetor.cbnradio.views.more.suggest;

import com.melmetor.cbnradio.interfaces.IBaseView;

interface ISuggestFragment extends IBaseView {
    void onSongSuggested();
}
