/*
 * Drives the recently played screen the way a listener reaches it. Each test opens HomeActivity,
 * shows the More sheet for a station and taps its recent entry, then builds RecentlyPlayedActivity
 * from the intent that tap started. The logged-out test reads songs that arrive from the station's
 * two feeds. The logged-in tests seed the song list in PreferenceManager as Gson JSON, then
 * rewrite that preference while the screen is open. Rows are read back from the RecyclerView's
 * attached children as "title by artist" strings, so only laid-out rows are ever asserted.
 */
package com.melmetor.cbnradio.views.more.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.views.Screens;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.more.MoreFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** J10: the More sheet's "recently played" entry. */
@RunWith(RobolectricTestRunner.class)
public class RecentlyPlayedTest {

    /**
     * Rule shared by every test here; the activities below are all built through its static
     * Opened.activity helper.
     */
    @Rule
    public final Opened opened = new Opened();

    /**
     * Compared with equals against errorText, so any change to the app's wording fails the
     * no-metadata test.
     */
    private static final String NOT_AVAILABLE = "Recent playlist is not available for the selected station";

    /** Opens the More sheet on the station, taps "recently played" and returns what that asks to start. */
    private static Intent tapRecentlyPlayed(HomeActivity home, Station station) {
        MoreFragment more = MoreFragment.newInstance(station);
        more.show(home.getSupportFragmentManager(), "more");
        // The sheet's view only exists once the fragment transaction has run, so the tap below
        // cannot look up tv_recent before then.
        Waits.until("the More sheet", () -> more.getView() != null);
        // Called so that getNextStartedActivity below returns the intent this tap causes and not
        // one HomeActivity started earlier.
        Screens.forgetStarted(home);
        more.getView().findViewById(R.id.tv_recent).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // If the tap started nothing, the intent is null and this line throws instead of failing
        // the assertion.
        assertEquals(RecentlyPlayedActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static RecentlyPlayedActivity openFromMoreSheet(HomeActivity home, Station station) {
        // setup() takes the activity through create, start, resume and visible in one step; the
        // logged-out test splits these steps so it can hook the adapter before resume.
        return Opened.activity(RecentlyPlayedActivity.class, tapRecentlyPlayed(home, station)).setup().get();
    }

    private static PreferenceManager prefs() {
        return PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A logged-in listener whose player kept these songs opens recently played from the first card. */
    private static RecentlyPlayedActivity openWithKept(List<Song> kept) {
        // The nanoTime suffix gives each call a different login argument.
        Screens.logIn("recent-" + System.nanoTime());
        prefs().setLastSelectedStationId("CBNRadio1");
        // The kept songs are stored as one JSON array of Song, in the same form the tests rewrite
        // later to change the list.
        prefs().setRecentlyPlayed(new Gson().toJson(kept));
        HomeActivity home = Screens.home().get();
        // The first card's item is the station handed to the More sheet.
        return openFromMoreSheet(home, Screens.card(home, 0).item);
    }

    /** The songs on screen as "title by artist". */
    private static List<String> rows(RecentlyPlayedActivity recent) {
        RecyclerView list = recent.findViewById(R.id.rv_recent_songs);
        List<String> rows = new ArrayList<>();
        // getChildCount counts only attached rows, not the adapter's item count, so a long list
        // yields just the rows laid out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // For example song("Harbor Song", "Mara Quill") reads back as "Harbor Song by Mara
            // Quill".
            rows.add(((TextView) row.findViewById(R.id.tv_song)).getText() + " by " + ((TextView) row.findViewById(R.id.tv_artist)).getText());
        }
        return rows;
    }

    private static Song song(String title, String artist) {
        Song song = new Song();
        song.setTitle(title);
        song.setArtist(artist);
        // Album, image and purchase are fixed, so only title and artist differ between songs; one
        // test clears the image afterwards to get the placeholder.
        song.setAlbum("Album");
        song.setImage("https://services.broadcaster.example/art/contemporary-1.png");
        song.setPurchase("");
        return song;
    }

    @Test
    public void aLoggedOutListenerSeesTheStationsSongsAndSharesOne() {
        // Passing null leaves no listener logged in, which selects the path where songs come from
        // the station's feeds.
        Screens.logIn(null);
        HomeActivity home = Screens.home().get();
        Intent intent = tapRecentlyPlayed(home, Screens.card(home, 0).item);
        // Started only: the fragment is up and has sent both requests, whose answers wait for the main looper.
        ActivityController<RecentlyPlayedActivity> controller = Opened.activity(RecentlyPlayedActivity.class, intent).create().start();
        RecentlyPlayedActivity recent = controller.get();
        RecyclerView list = recent.findViewById(R.id.rv_recent_songs);
        // Holds the adapter's item count at each onChanged, so the wait below can see both loads
        // even after a later load replaces an earlier count.
        List<Integer> shown = new ArrayList<>();
        // Registered while the activity is only started, before resume lets the queued answers
        // through, so no onChanged from them is missed.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.add(list.getAdapter().getItemCount());
            }
        });
        controller.resume().visible();

        // The metadata URL lists the nine songs before the current one; the Kotlin feed adds the current one.
        Waits.until("the songs of both feeds", () -> shown.contains(9) && shown.contains(10));
        // The adapter count can change before children are laid out, so the rows are awaited
        // separately.
        Waits.until("the rows", () -> rows(recent).size() > 1);
        // Every row on screen must be one of these four pairs; the rows' toString is the failure
        // message.
        assertTrue(rows(recent).toString(), rows(recent).stream().allMatch(r -> r.equals("Morning Light by The Lanterns")
                || r.equals("Harbor Song by Mara Quill") || r.equals("Still Waters by Evan Holt")
                || r.equals("Station Identification by Contemporary")));
        assertEquals(View.GONE, recent.findViewById(R.id.errorText).getVisibility());

        Screens.forgetStarted(recent);
        // Taken before the click so the share text can be matched against the row that was tapped.
        String first = rows(recent).get(0);
        list.getChildAt(0).findViewById(R.id.iv_more).performClick();
        // A one-element array lets the lambda assign the found menu, which a local variable could
        // not be.
        ListView[] menu = new ListView[1];
        Waits.until("the row's menu", () -> {
            // The row's menu is looked for in every window root; hidden roots are skipped, only a
            // list with items replaces the stored one, and otherwise the last match is kept.
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                ListView found = root.isShown() ? findList(root) : null;
                menu[0] = found != null && found.getAdapter() != null && found.getAdapter().getCount() > 0 ? found : menu[0];
            }
            return menu[0] != null;
        });
        // Position 0 is the first menu item, which this test expects to share the song.
        menu[0].performItemClick(null, 0, menu[0].getAdapter().getItemId(0));
        Intent chooser = shadowOf(recent).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and that inner intent carries
        // the text.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("I’m listening to " + first + " on Sample Radio - Contemporary!"));
    }

    /**
     * Depth-first search that returns the view itself if it is a ListView, else the first ListView
     * among its descendants in child order, else null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aLoggedInListenerSeesTheSongsKeptWhilePlaying() {
        // A mutable copy, because the test later inserts a song at the front.
        List<Song> kept = new ArrayList<>(List.of(song("Harbor Song", "Mara Quill"), song("Morning Light", "The Lanterns")));
        RecentlyPlayedActivity recent = openWithKept(kept);

        Waits.until("the kept songs", () -> rows(recent).size() == 2);
        // Rows are expected in the stored order, first song first.
        assertEquals(List.of("Harbor Song by Mara Quill", "Morning Light by The Lanterns"), rows(recent));

        kept.add(0, song("Still Waters", "Evan Holt"));
        // Rewritten while the screen stays open; the new song must appear first without the screen
        // being reopened.
        prefs().setRecentlyPlayed(new Gson().toJson(kept));
        Waits.until("the next song kept", () -> rows(recent).size() == 3);
        assertEquals("Still Waters by Evan Holt", rows(recent).get(0));
    }

    @Test
    public void aKeptSongWithoutArtistIsLeftOut() {
        // The first song has a null artist, so the awaited state is one row, not two.
        RecentlyPlayedActivity recent = openWithKept(List.of(song("Harbor Song", null), song("Morning Light", "The Lanterns")));

        Waits.until("the kept song", () -> rows(recent).size() == 1);
        assertEquals(List.of("Morning Light by The Lanterns"), rows(recent));
    }

    @Test
    public void aRowReboundToASongWithoutArtworkShowsThePlaceholder() {
        RecentlyPlayedActivity recent = openWithKept(List.of(song("Harbor Song", "Mara Quill")));
        // Waits for a bitmap that was not built from the placeholder resource, so the row shows
        // real artwork before it is rebound.
        Waits.until("the song's artwork", () -> art(recent) instanceof BitmapDrawable
                && shadowOf(art(recent)).getCreatedFromResId() != R.drawable.ic_song_place_holder_radio);

        Song next = song("Still Waters", "Evan Holt");
        // A null image on the only song is what should bring back the placeholder on the reused
        // row.
        next.setImage(null);
        prefs().setRecentlyPlayed(new Gson().toJson(List.of(next)));
        // Compared as the whole list, so the wait ends only once the old row has been replaced.
        Waits.until("the next song kept", () -> rows(recent).equals(List.of("Still Waters by Evan Holt")));
        assertEquals(R.drawable.ic_song_place_holder_radio, shadowOf(art(recent)).getCreatedFromResId());
    }

    private static Drawable art(RecentlyPlayedActivity recent) {
        RecyclerView list = recent.findViewById(R.id.rv_recent_songs);
        // Null while no row is attached; otherwise the first row's song image drawable, which may
        // still be null.
        return list.getChildCount() == 0 ? null : ((ImageView) list.getChildAt(0).findViewById(R.id.iv_song)).getDrawable();
    }

    @Test
    public void aStationWithoutMetadataUrlSaysSo() {
        Screens.logIn(null);
        HomeActivity home = Opened.activity(HomeActivity.class).setup().get();
        // Built with only an id and a name, so this station has no metadata URL set.
        Station station = new Station();
        station.setStationId("Classic-Christian");
        station.setStationName("Classic Christian");
        RecentlyPlayedActivity recent = openFromMoreSheet(home, station);

        TextView error = recent.findViewById(R.id.errorText);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(NOT_AVAILABLE, error.getText().toString());
        // The error state also leaves the adapter empty.
        assertEquals(0, recent.<RecyclerView>findViewById(R.id.rv_recent_songs).getAdapter().getItemCount());
    }
}
