package com.melmetor.cbnradio.views;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.views.BaseController;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.stations.StationsAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Steps the screen tests share: login, the station cards, the drawer, the topic picker, what the stand-in recorded. */
public final class Screens {
    private Screens() {
    }

    /** Logs in as the LoginFragment does (user id, then the login answer); null logs out. */
    public static void logIn(String userId) {
        PreferenceManager prefs = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // Logging out clears the token and stores an empty user id.
        if (userId == null) {
            prefs.clearAccessToken();
            prefs.saveUserId("");
        } else {
            prefs.saveUserId(userId);
            // The id is placed into the JSON unescaped, so it must not contain quotes or
            // backslashes.
            prefs.setAccessToken(new Gson().fromJson("{\"contactId\":\"" + userId + "\"}", LoginResponseModel.class));
        }
    }

    /** HomeActivity with the stand-in's four stations on screen. */
    public static ActivityController<HomeActivity> home() {
        ActivityController<HomeActivity> home = Opened.activity(HomeActivity.class).setup();
        Waits.until("the stations", () -> names(home.get()).size() == 4);
        return home;
    }

    /** The station cards on screen, in order (each scrolled into view to be read). */
    public static List<String> names(HomeActivity home) {
        List<String> names = new ArrayList<>();
        RecyclerView row = row(home);
        // This returns an empty list while the row is unbound, so callers polling the size keep
        // waiting.
        if (row == null || row.getAdapter() == null) {
            return names;
        }
        for (int i = 0; i < row.getAdapter().getItemCount(); i++) {
            // Going through card() scrolls each card into view so it gets bound and can be read.
            names.add(card(home, i).item.getStationName());
        }
        return names;
    }

    /** The bound station row: the second row of the home list. */
    private static RecyclerView row(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // The station row is position 1 of the home list. Both lookups return null until it is
        // bound.
        RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(1);
        return holder == null ? null : holder.itemView.findViewById(R.id.rv_stations);
    }

    public static StationsAdapter.ViewHolder card(HomeActivity home, int position) {
        // This is a one-element array so the polled lambda can hand back its result.
        StationsAdapter.ViewHolder[] card = new StationsAdapter.ViewHolder[1];
        Waits.until("card " + position, () -> {
            RecyclerView row = row(home);
            if (row == null) {
                return false;
            }
            card[0] = (StationsAdapter.ViewHolder) row.findViewHolderForAdapterPosition(position);
            if (card[0] == null) {
                // A card that is not bound yet is scrolled to, and the next poll finds it.
                row.scrollToPosition(position);
            }
            return card[0] != null;
        });
        return card[0];
    }

    /** Drops the activities started so far (HomeActivity's launch prompts). */
    public static void forgetStarted(Activity activity) {
        // Each call removes one activity from the queue, so afterwards the next started activity
        // is a new one.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Taps a drawer entry and waits for the fragment it puts up. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T openFromDrawer(HomeActivity home, int entry, Class<T> type) {
        RadioGroup drawer = home.findViewById(R.id.nav_view);
        drawer.findViewById(entry).performClick();
        Fragment[] shown = new Fragment[1];
        Waits.until(type.getSimpleName(), () -> {
            shown[0] = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Waiting for the view as well as the fragment means the caller can search it at once.
            return type.isInstance(shown[0]) && shown[0].getView() != null;
        });
        return (T) shown[0];
    }

    /** Waits for the topic picker, taps the topic with that label and returns every label it listed. */
    public static List<String> pickTopic(FragmentActivity activity, String label) {
        RecyclerView[] list = new RecyclerView[1];
        Waits.until("the topic picker", () -> {
            Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("TopicFragment");
            list[0] = picker == null || picker.getView() == null ? null : picker.getView().findViewById(R.id.rv_topics);
            // The wait lasts until the last row is bound, because every row is read by position
            // below and an unbound one would be null.
            return list[0] != null && list[0].getAdapter().getItemCount() > 0
                    && list[0].findViewHolderForAdapterPosition(list[0].getAdapter().getItemCount() - 1) != null;
        });
        List<String> labels = new ArrayList<>();
        RecyclerView.ViewHolder chosen = null;
        for (int i = 0; i < list[0].getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list[0].findViewHolderForAdapterPosition(i);
            labels.add(((TextView) row.itemView.findViewById(R.id.tv_topic)).getText().toString());
            // If a label repeats, the last match is tapped. The tap comes after all labels are
            // read, since it may close the picker.
            if (labels.get(i).equals(label)) {
                chosen = row;
            }
        }
        if (chosen != null) {
            chosen.itemView.performClick();
        }
        return labels;
    }

    /** Hands each controller of the form what Service passes on when the server answers with an HTML error page. */
    public static void htmlErrorPage(Fragment form) throws IllegalAccessException {
        // Only fields declared on the form's own class are covered, not those of its superclasses.
        for (Field field : form.getClass().getDeclaredFields()) {
            if (BaseController.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                com.melmetor.cbnradio.models.Error error = new com.melmetor.cbnradio.models.Error();
                error.setCode(502);
                error.setResponse("<html><head><title>502 Bad Gateway</title></head><body><h1>Bad Gateway</h1></body></html>");
                ((BaseController) field.get(form)).onError(error);
            }
        }
        // This runs whatever onError posted to the main thread before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The request the stand-in recorded in its state file (next to its trust store) whose key has that value. */
    public static JsonObject received(String file, String key, String value) {
        JsonObject[] found = new JsonObject[1];
        // The javax.net.ssl.trustStore property must be set; the file is found beside it.
        Path log = Paths.get(System.getProperty("javax.net.ssl.trustStore")).resolveSibling(file);
        Waits.until(file + " to hold " + value, () -> {
            try {
                if (Files.exists(log)) {
                    // Each line is one JSON object and the last match wins. A missing file keeps
                    // the wait going.
                    for (String line : Files.readAllLines(log)) {
                        JsonObject o = JsonParser.parseString(line).getAsJsonObject();
                        if (o.has(key) && value.equals(o.get(key).getAsString())) {
                            found[0] = o;
                        }
                    }
                }
            } catch (IOException e) {
                // A read error fails the test at once instead of waiting out the timeout.
                throw new AssertionError(e);
            }
            return found[0] != null;
        });
        return found[0];
    }
}
