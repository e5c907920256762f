/*
 * Robolectric tests that open the home screen logged out and drive it through clicks, a simulated
 * pull-to-refresh and each feed's popup menu. Every test starts from loggedOutHome, which clears
 * the shared login state and waits until the outer RecyclerView has bound both the station row and
 * the feed rows. Rows are looked up again through outer(), row() and stationRow() on every poll,
 * because RecyclerView rebinds its holders. For the same reason each Waits.until condition must
 * accept null at every step. Results are read from Robolectric shadows: started intents, the
 * latest toast and the latest popup window.
 */
package com.melmetor.cbnradio.views.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.NoCache;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.components.CbnWebView;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.profile.login.LoginFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The home screen against the backend stand-in: 4 stations and 3 info feeds. */
@RunWith(RobolectricTestRunner.class)
public class StationsFragmentTest {

    /**
     * The outer list holds three rows ahead of the feeds, so in list mode it shows 3 + FEEDS = 6
     * items, and the first feed sits at position 3.
     */
    private static final int STATIONS = 4;
    private static final int FEEDS = 3;

    @Rule
    public final Opened opened = new Opened();

    /**
     * The same Application object serves the preferences, the database lookup and the popup lookup
     * in choose().
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void loggedOutHome() {
        // PreferenceManager is a process-wide singleton, so an earlier test's login is still in it.
        PreferenceManager.getInstance(app).clearAccessToken();
        PreferenceManager.getInstance(app).saveUserId("");
        // A fresh HomeActivity is built for each test, after the login state is cleared, so the
        // screen starts in its logged-out form.
        home = Opened.activity(HomeActivity.class).setup().get();
        // Both counts must match: 6 outer items and a nested station adapter holding 4.
        // stationRow() is null-checked first, because position 1 may not be laid out yet.
        Waits.until("the stations and feeds", () -> outer().getAdapter().getItemCount() == 3 + FEEDS
                && stationRow() != null && stationRow().getAdapter() != null
                && stationRow().getAdapter().getItemCount() == STATIONS);
    }

    @Test
    public void showsStationsAsListOrGridAndTheInfoFeeds() {
        // The nested adapter can report 4 items before any child view exists, so this waits for
        // layout before reading a name.
        Waits.until("the station names", () -> stationRow().getChildCount() > 0);
        TextView firstName = stationRow().getChildAt(0).findViewById(R.id.tv_station_name);
        assertEquals("Contemporary", firstName.getText().toString());
        assertEquals("4 Stations", ((TextView) row(0).findViewById(R.id.tv_station_count)).getText().toString());
        // findViewHolderForAdapterPosition gives null for positions that are not laid out, so
        // position 3 has to be scrolled into reach first.
        outer().scrollToPosition(3);
        Waits.until("the first feed", () -> row(3) != null);
        assertEquals("Listener Stories", ((TextView) row(3).findViewById(R.id.tv_heading)).getText().toString());

        // The switch rebinds the station row, so the loop looks stationRow() up again until the
        // grid manager appears.
        row(0).findViewById(R.id.ll_station_switch).performClick();
        Waits.until("the grid", () -> stationRow() != null
                && stationRow().getLayoutManager() instanceof GridLayoutManager);
        // The grid keeps all 4 stations, laid out in 2 columns.
        assertEquals(2, ((GridLayoutManager) stationRow().getLayoutManager()).getSpanCount());
        assertEquals(STATIONS, stationRow().getAdapter().getItemCount());
        // On a phone the grid takes the screen: the feed rows go.
        assertEquals(2, outer().getAdapter().getItemCount());

        // A second click on the same switch turns the grid back into a horizontal list, and the
        // outer list returns to 3 + FEEDS items.
        row(0).findViewById(R.id.ll_station_switch).performClick();
        Waits.until("the list", () -> stationRow() != null
                && !(stationRow().getLayoutManager() instanceof GridLayoutManager));
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) stationRow().getLayoutManager()).getOrientation());
        assertEquals(3 + FEEDS, outer().getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshFetchesTheFeedsAgainAndAFailedFetchShowsItsMessage() throws Exception {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_container);
        // The list is synchronized because the queue's listener adds to it while Waits.until reads
        // it.
        List<String> answered = Collections.synchronizedList(new ArrayList<>());
        RequestQueue queue = AppController.getInstance().getRequestQueuenew();
        // Canceled requests are skipped, so only a fetch that actually ended counts as answered.
        RequestQueue.RequestFinishedListener<Object> listener = (Request<Object> request) -> {
            if (!request.isCanceled()) {
                answered.add(request.getUrl());
            }
        };
        queue.addRequestFinishedListener(listener);
        pull(swipe);
        // Waiting for !isRefreshing as well checks that the app stops the spinner once the feed
        // fetch has come back.
        Waits.until("the feeds fetched again", () -> answered.stream().anyMatch(u -> u.contains("infofeed.aspx"))
                && !swipe.isRefreshing());
        // The queue belongs to the app-wide AppController, so the listener is removed before the
        // queue is swapped.
        queue.removeRequestFinishedListener(listener);

        // No network: the same pull now fails inside Volley.
        Field queueField = AppController.class.getDeclaredField("mRequestQueue");
        queueField.setAccessible(true);
        // Every request fails in the HTTP stack before any response exists, as it would with no
        // network.
        RequestQueue offline = new RequestQueue(new NoCache(), new BasicNetwork(new BaseHttpStack() {
            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> headers) throws IOException {
                throw new UnknownHostException(request.getUrl());
            }
        }));
        // Without start() the queue has no dispatcher threads, so the request would wait forever
        // and no error message would appear.
        offline.start();
        queueField.set(AppController.getInstance(), offline);
        try {
            pull(swipe);
            Waits.until("the error message", () -> "Network error. Please check your connection."
                    .equals(ShadowToast.getTextOfLatestToast()));
            // The spinner must also stop when the fetch fails.
            assertFalse(swipe.isRefreshing());
        } finally {
            queueField.set(AppController.getInstance(), queue);
            offline.stop();
        }
    }

    @Test
    public void feedItemReadsSharesAndSaves() throws Exception {
        outer().scrollToPosition(3);
        Waits.until("the first feed", () -> row(3) != null);

        // Tapping the card should start CbnWebView with the article URL in the "CBNWEBURL" extra.
        row(3).findViewById(R.id.cv_content).performClick();
        Intent read = nextStarted(CbnWebView.class.getName());
        assertEquals("https://www.broadcaster.example/articles/listener-stories", read.getStringExtra("CBNWEBURL"));
        // Opening that activity from the captured intent checks that its WebView loads exactly
        // that URL.
        CbnWebView page = Opened.activity(CbnWebView.class, read).setup().get();
        assertEquals(read.getStringExtra("CBNWEBURL"),
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        choose(row(3).findViewById(R.id.iv_more), "Share");
        Intent chooser = nextStarted(null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the shared text is
        // the feed title followed by its URL.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Listener Stories") && text.endsWith("https://www.broadcaster.example/articles/listener-stories"));

        choose(row(3).findViewById(R.id.iv_more), "Save");
        assertEquals("Please login to save CBN resources", ShadowToast.getTextOfLatestToast());
        // The login fragment is committed through the main looper, so the looper is idled before
        // the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        // Back pops the login fragment and returns to the home list.
        home.onBackPressed();

        // A unique user id means recordExists sees only the row this save creates.
        String user = "home-" + UUID.randomUUID();
        LoginResponseModel login = new LoginResponseModel();
        login.setContactId(user);
        // The token and user id are written directly, so the screen counts as logged in without
        // going through the login flow.
        PreferenceManager.getInstance(app).setAccessToken(login);
        PreferenceManager.getInstance(app).saveUserId(user);
        // The rows may have been rebound after returning from login, so position 3 is reached and
        // waited for again.
        outer().scrollToPosition(3);
        Waits.until("home again", () -> row(3) != null);
        choose(row(3).findViewById(R.id.iv_more), "Save");
        Waits.until("the saved message", () -> "CBN Resource saved to profile".equals(ShadowToast.getTextOfLatestToast()));
        // The database is read through Waits.onWorker, off the main thread, and a result of 1
        // means the save was stored for this user.
        assertEquals(Integer.valueOf(1), Waits.onWorker(
                () -> CBNDatabase.getDatabase(app).daoSaveFeedAccess().recordExists(1, user)));
        // Saving the same item a second time must give the already-saved message instead of a
        // second record.
        choose(row(3).findViewById(R.id.iv_more), "Save");
        Waits.until("the already-saved message",
                () -> "CBN Resource is already saved in your profile".equals(ShadowToast.getTextOfLatestToast()));
    }

    private RecyclerView outer() {
        return home.findViewById(R.id.recycler_view);
    }

    /**
     * Returns null when the outer list is missing or the position has no bound holder. Callers
     * poll until it is non-null.
     */
    private View row(int position) {
        RecyclerView.ViewHolder holder = outer() == null ? null : outer().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Position 1 of the outer list holds the nested station RecyclerView.
     */
    private RecyclerView stationRow() {
        View row = row(1);
        return row == null ? null : row.findViewById(R.id.rv_stations);
    }

    /**
     * Drains every started intent on each poll and keeps the last one that matches, so intents
     * that do not match are used up. A null className matches a chooser by its action, because a
     * chooser intent names no component.
     */
    private Intent nextStarted(String className) {
        Intent[] found = new Intent[1];
        Waits.until("a started screen", () -> {
            for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (className == null ? Intent.ACTION_CHOOSER.equals(started.getAction())
                        : started.getComponent() != null && className.equals(started.getComponent().getClassName())) {
                    found[0] = started;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * What a pull does: the spinner shows, and the layout calls the listener the app gave it. (The
     * layout calls it at the end of the spinner's animation, which Robolectric does not draw.)
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout.setRefreshing(true) does not notify the listener, so the private
        // mListener field is read by reflection and called directly. This ties the test to that
        // field name in the library.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Taps the feed's menu icon and the item with the given title in the popup. */
    private void choose(View more, String title) {
        more.performClick();
        // Idling lets the click's popup show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup's content view may wrap its ListView in other views, so listIn searches the
        // tree.
        ListView list = listIn(popup.getContentView());
        assertNotNull(list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getTitle returns a CharSequence, which is why contentEquals is used here and not
            // equals.
            if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                // performItemClick runs the adapter's item handler with a null view. The idle
                // after it lets any posted work finish before the caller checks the result.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item " + title);
    }

    /**
     * A depth-first search that returns the first ListView in child order, or null if the tree has
     * none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
