/*
 * Checks PreferenceManager's login storage, its auth cookie lookup and its on-demand songs, plus
 * two Utilities helpers: reading a recently-played entry and fetching the text at an address. The
 * Opened rule cancels and stops the app's request queue after each test.
 */
package com.melmetor.cbnradio.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.models.OnDemandSong;
import com.melmetor.cbnradio.models.RecentlyPlayed;
import com.melmetor.cbnradio.models.Song;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    @Rule
    public final Opened opened = new Opened();

    @Test
    public void keepsLoginAndFindsAuthCookieUntilLoggedOut() {
        PreferenceManager prefs = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // The login holds two cookies; getCBNAuth must return the value of the one named CBNAuth,
        // which here is the second.
        LoginResponseModel login = new Gson().fromJson("{\"cookies\":{\"cookie\":["
                + "{\"name\":\"Other\",\"value\":\"x\"},{\"name\":\"CBNAuth\",\"value\":\"token-1\"}]}}",
                LoginResponseModel.class);

        prefs.setAccessToken(login);
        assertEquals("token-1", prefs.getCBNAuth());

        prefs.clearAccessToken();
        assertNull(prefs.getLoggedInResponse());
        // After logout the cookie lookup gives an empty string, not null.
        assertEquals("", prefs.getCBNAuth());
    }

    @Test
    public void readsBackTheSavedOnDemandSongs() {
        PreferenceManager prefs = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        OnDemandSong song = new OnDemandSong();
        song.setTitle("Harbor Song");

        prefs.updateOnDemandStation(new OnDemandSong[]{song});
        assertEquals("Harbor Song", prefs.getOnDemandStation()[0].getTitle());
    }

    @Test
    public void readsASongWhoseImageFieldIsEmpty() {
        // The entry's fields are separated by '|', and the trailing '|' leaves the last field
        // empty; the song still reads, with "" as its image.
        Song song = Utilities.convertRecentPlayedToSongArray(new RecentlyPlayed("Artist|Title|Album|Conductor|", null, null));
        assertEquals("Title", song.getTitle());
        assertEquals("", song.getImage());
    }

    @Test
    public void fetchesTheStringAtAnAddress() throws Exception {
        // The fetch runs on another thread, and Waits.until keeps the main looper running on the
        // test thread until the future is done; it needs network access.
        Future<String> body = Executors.newSingleThreadExecutor().submit(() ->
                Utilities.getStringFromAddTag("https://services.broadcaster.example/feeds/radio/stationlist.aspx?app=cbnradio", RuntimeEnvironment.getApplication()));
        Waits.until("the answer", body::isDone);
        // The fetched text is the failure message, so an unexpected answer is printed in full.
        assertTrue(body.get(), body.get().contains("station_id"));
    }
}
