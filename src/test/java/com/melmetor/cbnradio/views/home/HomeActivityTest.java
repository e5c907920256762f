/*
 * Drives HomeActivity through deep links, back presses, the loader and the player service
 * connection. Deep links are opened as ACTION_VIEW intents on a freshly set-up activity, and the
 * outcome is read either from the fragment in fragment_container or from the service start
 * carrying a Station extra. The @Before method puts the process-wide state these tests read back
 * to a logged-out, idle start.
 */
package com.melmetor.cbnradio.views.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.Player;

import com.google.gson.Gson;
import com.iterable.iterableapi.IterableApi;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.services.DefaultAlarmService;
import com.melmetor.cbnradio.services_new.AudioPlayerService;
import com.melmetor.cbnradio.views.alarm.AlarmListFragment;
import com.melmetor.cbnradio.views.prayer.PrayerFragment;
import com.melmetor.cbnradio.views.profile.ProfileFragment;
import com.melmetor.cbnradio.views.profile.login.LoginFragment;
import com.melmetor.cbnradio.views.stations.StationsFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final Opened opened = new Opened();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void neverLoggedIn() {
        // PreferenceManager is a process-wide singleton, so an earlier test's login is still in it.
        PreferenceManager.getInstance(app).clearAccessToken();
        // Together with the cleared token, an empty user id is the logged-out state the deep link
        // tests expect.
        PreferenceManager.getInstance(app).saveUserId("");
        // Playback itself is not under test: the player service is only started, never bound.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioPlayerService.class));
        // A static; the connection test sets it to STATE_READY, which would otherwise carry into
        // later tests.
        AudioPlayerService.playbackStateBackUp = 0;
    }

    private HomeActivity open(String link) {
        // A null link gives a plain ACTION_VIEW with no data, the home screen's ordinary start.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Opened.activity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Polls the fragment in the container; the screen's simple name labels the wait.
     */
    private static void waitFor(HomeActivity home, Class<? extends Fragment> screen) {
        Waits.until(screen.getSimpleName(), () -> screen.isInstance(
                home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
    }

    /** The start of the player service with the station, as the deep link sends it. */
    private Intent playStarted(String stationId) {
        Intent[] play = new Intent[1];
        Waits.until("the player service started with " + stationId, () -> {
            // Drains started services; starts without a STATION extra or for another station are
            // consumed and skipped, and the last match wins.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.hasExtra("STATION")) {
                    // The extras need the app's class loader for Station to be read back.
                    started.setExtrasClassLoader(Station.class.getClassLoader());
                    if (stationId.equals(((Station) started.getParcelableExtra("STATION")).getStationId())) {
                        play[0] = started;
                    }
                }
            }
            return play[0] != null;
        });
        assertEquals(AudioPlayerService.class.getName(), play[0].getComponent().getClassName());
        return play[0];
    }

    @Test
    public void deepLinksForAUserWhoNeverLoggedIn() {
        // The stationid in the link is praise, yet the start is checked for the station id
        // CBNRadio2, which is also saved as the last selected station.
        open("cbnradio://?action=stations&stationid=praise");
        playStarted("CBNRadio2");
        assertEquals("CBNRadio2", PreferenceManager.getInstance(app).getLastSelectedStationId());

        open("cbnradio://?action=more-options&stationid=gospel");
        playStarted("CBNRadio3");
        // The player sheet opens the share sheet once the station reports its song.
        assertTrue(HomeActivity.deepLinkShare);

        // Each open creates a new activity, and each link's screen is awaited on that activity.
        waitFor(open("cbnradio://?action=prayer"), PrayerFragment.class);
        waitFor(open("cbnradio://?action=alarm"), AlarmListFragment.class);
        waitFor(open("cbnradio://?action=login"), LoginFragment.class);
    }

    @Test
    public void linksOpenedWhileTheHomeScreenRunsShowTheirScreens() {
        // With no link the stations list is the first screen.
        HomeActivity running = open(null);
        waitFor(running, StationsFragment.class);

        // The listener taps a link in an Iterable message: the running screen follows it.
        assertTrue(IterableApi.getInstance().openMessageLink(Uri.parse("cbnradio://?action=alarm")));
        waitFor(running, AlarmListFragment.class);

        // The system starts what the link resolves to; in the standard launch mode that is a new
        // home screen, which follows the link as on a cold start.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cbnradio://?action=prayer"));
        // Resolves the link through the package manager to see which activity takes it and in what
        // launch mode.
        ActivityInfo target = app.getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(HomeActivity.class.getName(), target.name);
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, target.launchMode);
        waitFor(open("cbnradio://?action=prayer"), PrayerFragment.class);
    }

    @Test
    public void deepLinksForALoggedInUser() {
        // A random id keeps this user apart from any stored in earlier runs.
        String user = "home-" + UUID.randomUUID();
        // A login response holding only a contact id and one cookie, enough for setAccessToken.
        LoginResponseModel login = new Gson().fromJson("{\"contactId\":\"" + user + "\","
                + "\"cookies\":{\"cookie\":[{\"name\":\"CBNAuth\",\"value\":\"none\"}]}}", LoginResponseModel.class);
        PreferenceManager.getInstance(app).setAccessToken(login);
        PreferenceManager.getInstance(app).saveUserId(user);

        open("cbnradio://?action=stations&stationid=contemporary");
        // Starts for a logged-in user carry an ON_DEMAND_URL extra.
        assertNotNull(playStarted("CBNRadio1").getStringExtra("ON_DEMAND_URL"));
        // When logged in, the login link opens the profile instead of the login screen.
        waitFor(open("cbnradio://?action=login"), ProfileFragment.class);
    }

    @Test
    public void backOnHomeLeavesOnTheSecondPressWithinTwoSecondsAndReturnsHomeFromAnotherScreen() throws Exception {
        HomeActivity home = open(null);
        waitFor(home, StationsFragment.class);

        // The first press only shows the hint toast.
        home.onBackPressed();
        assertEquals("Tap back button in order to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Sleeping past the two-second window makes the next press count as a first press again.
        Thread.sleep(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // This press comes within the window of the previous one, so the screen finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());

        home = open(null);
        waitFor(home, StationsFragment.class);
        // From another screen, back returns to the stations list instead of leaving.
        home.findViewById(R.id.rb_prayer).performClick();
        waitFor(home, PrayerFragment.class);
        home.onBackPressed();
        // Runs the fragment transaction that back posted.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(home, StationsFragment.class);
        assertFalse(home.isFinishing());
    }

    @Test
    public void thePlayerConnectionIsBoundWhileAStationPlaysAndUnboundOnce() {
        // A home screen opened while the player service plays binds to it.
        AppController.getInstance().audioServiceRunning = true;
        // Both flags, service running and state ready, are what make setup bind.
        AudioPlayerService.playbackStateBackUp = Player.STATE_READY;
        ActivityController<HomeActivity> screen = Opened.activity(HomeActivity.class).setup();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // The service ends while bound: the screen lets go of it then, not later.
        screen.get().OnAudioServiceAGetKilled();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        screen.pause().stop().destroy();
        // Exactly one unbind in all: destroy does not unbind the connection let go of earlier.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void theDefaultAlarmPageBeforeAnyPlayLeavesThePlayerConnectionAlone() {
        // The default alarm service is declared unbindable as well, so no connection to it is
        // made.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DefaultAlarmService.class));
        ActivityController<HomeActivity> screen = Opened.activity(HomeActivity.class).setup();
        waitFor(screen.get(), StationsFragment.class);
        // The page is asked for through a local broadcast, which the idle then delivers.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("event_show_default_alarm_page"));
        shadowOf(Looper.getMainLooper()).idle();
        // A copy, so the set of bound connections stays as it was before destroy.
        List<ServiceConnection> bound = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
        screen.pause().stop().destroy();
        // Only what was bound is unbound.
        assertTrue(bound.containsAll(shadowOf(app).getUnboundServiceConnections()));
    }

    @Test
    public void aLoaderHiddenRightAfterItShowsGoes() {
        HomeActivity home = open(null);
        // Show and hide run with no idle between them; the idle afterwards runs both, and no
        // loading fragment may remain.
        home.showLoader();
        home.hideLoader();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("loading"));
    }
}
