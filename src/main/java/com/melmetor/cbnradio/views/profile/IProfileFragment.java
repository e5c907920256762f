/*
 * Declares the callbacks a profile view gets from its controller: the loaded list of saved feeds,
 * the position of a removed row, a cleared-table notice, and the parsed user profile.
 */
package com.melmetor.cbnradio.views.profile;

import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.ProfileModel;

import java.util.List;

interface IProfileFragment extends IBaseView {
    void feedsFetched(List<InfoFeedsResponse.InfoFeed> infoFeeds);
    void feedRemoved(int pos);
    void feedsTableCleared();
    void fetchedUserDetails(ProfileModel profileMode);
}
