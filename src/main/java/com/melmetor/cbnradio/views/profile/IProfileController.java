/*
 * Declares what the profile screen can ask of its controller: load, remove or clear saved feeds,
 * and fetch the signed-in user's details.
 */
package com.melmetor.cbnradio.views.profile;

import com.melmetor.cbnradio.interfaces.IBaseController;
import com.melmetor.cbnradio.models.InfoFeedsResponse;

interface IProfileController extends IBaseController {
    void fetchFeeds(String  id);
    void removeFeed(InfoFeedsResponse.InfoFeed infoFeed, int pos);
    void clearFeeds();
    void fetchUserDetails();

}
