/*
 * Declares the info-feed operations: fetching feeds from the network, saving one feed, and reading
 * the stored feeds.
 */
package com.melmetor.cbnradio.views.stations;

import com.melmetor.cbnradio.interfaces.IBaseController;
import com.melmetor.cbnradio.models.InfoFeedsResponse;

import java.util.List;

interface IInfoFeedsController extends IBaseController {

    void fetchInfoFeeds(boolean showLoader);

    void saveFeed(InfoFeedsResponse.InfoFeed infoFeed);

    void fetchAllFeedFromDb(List<InfoFeedsResponse.InfoFeed> feedTable);
}
