/*
 * Declares the controller call that sends a song suggestion from five text values.
 */
package com.melmetor.cbnradio.views.more.suggest;

import com.melmetor.cbnradio.interfaces.IBaseController;

interface ISuggestController extends IBaseController {
    void suggest(String song, String artist, String email, String stationId, String emailSubscription);
}
