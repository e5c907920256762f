package com.melmetor.cbnradio.models.db;

import androidx.lifecycle.LiveData;

import com.melmetor.cbnradio.models.InfoFeedsResponse;

import java.util.List;

/**
 * Data access for cached InfoFeedsResponse.InfoFeed entries; the two fetch methods return the same
 * data, once directly and once as observable LiveData.
 */
public interface DoaFeed {

    void insertMultipleListRecord(List<InfoFeedsResponse.InfoFeed> infoFeed);

    void insertOnlySingleRecord(InfoFeedsResponse.InfoFeed infoFeed);

    void deleteAll();

    List<InfoFeedsResponse.InfoFeed> fetchAllFeedFromDb();

    LiveData<List<InfoFeedsResponse.InfoFeed>> fetchAllFeedFromDb1();
}
