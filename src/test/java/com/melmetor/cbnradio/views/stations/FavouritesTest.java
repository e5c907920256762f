/*
 * Robolectric tests for station favourites on the home screen, set from a card's star or the More
 * sheet's favourite entry. Screens logs in a user (null for logged out), starts the home screen
 * and reads the station names in list order and their cards. The helpers star and moreFavourite
 * make one toggle each, and awaitFirst waits until the list starts with the expected names. Tests
 * check the toasts, the order for one user across restarts and for another user, a sheet closed
 * right after its tap, and that observer counts do not grow when the stations screen is left and
 * reopened.
 */
package com.melmetor.cbnradio.views.stations;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;

import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.views.Screens;
import com.melmetor.cbnradio.views.about.AboutFragment;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.more.MoreFragment;
import com.melmetor.cbnradio.views.profile.login.LoginFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J9: the star on a station card and the More sheet's favourite entry; favourites lead the list. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Rule
    public final Opened opened = new Opened();

    private static void star(HomeActivity home, String name) {
        // Finds the card by the station's position in the shown name list and taps its star.
        Screens.card(home, Screens.names(home).indexOf(name)).itemView.findViewById(R.id.star_image).performClick();
    }

    private static void moreFavourite(HomeActivity home, String name) {
        Station station = Screens.card(home, Screens.names(home).indexOf(name)).item;
        MoreFragment more = MoreFragment.newInstance(station);
        more.show(home.getSupportFragmentManager(), "more");
        // The sheet's view exists only after it has been added, so the tap waits for it.
        Waits.until("the More sheet", () -> more.getView() != null);
        more.getView().findViewById(R.id.tv_fav).performClick();
        // The sheet closes itself after the tap, and this wait ensures the toggle has been handled
        // before returning.
        Waits.until("the answer", () -> !more.isAdded());
    }

    private static void awaitFirst(HomeActivity home, String... first) {
        // Compares only the first first.length names, so the other stations may be in any order.
        Waits.until("favourites first: " + String.join(", ", first),
                () -> Screens.names(home).subList(0, first.length).equals(List.of(first)));
    }

    @Test
    public void starAsksALoggedOutUserToLogIn() {
        // A null user leaves the app logged out.
        Screens.logIn(null);
        HomeActivity home = Screens.home().get();

        star(home, "Gospel");
        // A logged-out star tap opens the login screen instead of saving a favourite.
        Waits.until("the login screen",
                () -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        assertEquals("Please login to favourite station", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesComeFirstForTheirUserOnly() {
        // A new user name on each run keeps favourites from earlier runs out of the list.
        String user = "fav-" + System.nanoTime();
        Screens.logIn(user);
        ActivityController<HomeActivity> controller = Screens.home();
        HomeActivity home = controller.get();
        // With no favourites the stations keep this default order.
        assertEquals(List.of("Contemporary", "Praise", "Gospel", "News"), Screens.names(home));

        star(home, "Gospel");
        assertEquals("Gospel is added to favorites", ShadowToast.getTextOfLatestToast());
        awaitFirst(home, "Gospel");

        moreFavourite(home, "Praise");
        assertEquals("Praise is added to favorites", ShadowToast.getTextOfLatestToast());
        // The newest favourite comes first, so Praise is placed ahead of Gospel.
        awaitFirst(home, "Praise", "Gospel");

        moreFavourite(home, "Praise");
        assertEquals("Praise is removed from favorites", ShadowToast.getTextOfLatestToast());
        // A second tap on the same entry removes the favourite, leaving only Gospel at the front.
        awaitFirst(home, "Gospel");

        star(home, "News");
        awaitFirst(home, "News", "Gospel");
        star(home, "News");
        assertEquals("News is removed from favorites", ShadowToast.getTextOfLatestToast());
        awaitFirst(home, "Gospel");
        controller.pause().stop().destroy();

        // A new home screen for the same user still puts Gospel first, so favourites outlive the
        // screen.
        controller = Screens.home();
        awaitFirst(controller.get(), "Gospel");
        controller.pause().stop().destroy();

        Screens.logIn("other-" + System.nanoTime());
        HomeActivity other = Screens.home().get();
        // Waits three seconds by the clock to give any reordering time to happen, then expects the
        // default order for the other user.
        long until = System.currentTimeMillis() + 3000;
        Waits.until("the other user's favourites", () -> System.currentTimeMillis() > until);
        assertEquals(List.of("Contemporary", "Praise", "Gospel", "News"), Screens.names(other));
    }

    @Test
    public void aFavouriteTappedInTheMoreSheetCountsWhenTheSheetClosesFirst() {
        Screens.logIn("fav-" + System.nanoTime());
        HomeActivity home = Screens.home().get();
        MoreFragment more = MoreFragment.newInstance(Screens.card(home, Screens.names(home).indexOf("Praise")).item);
        more.show(home.getSupportFragmentManager(), "more");
        Waits.until("the More sheet", () -> more.getView() != null);
        // The sheet is dismissed right after the tap, and the pending transactions are run so it
        // is gone at once; the favourite must still be saved.
        more.getView().findViewById(R.id.tv_fav).performClick();
        more.dismiss();
        home.getSupportFragmentManager().executePendingTransactions();

        awaitFirst(home, "Praise");
        assertEquals("Praise is added to favorites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachStationsScreenObservesTheFavouritesOnlyWhileItLives() {
        Screens.logIn("fav-" + System.nanoTime());
        HomeActivity home = Screens.home().get();
        int observers = observers(home);

        // Leaves the stations screen and comes back through the drawer, creating a new stations
        // screen.
        Screens.openFromDrawer(home, R.id.rb_about, AboutFragment.class);
        Screens.openFromDrawer(home, R.id.rb_home, StationsFragment.class);
        Waits.until("the stations", () -> Screens.names(home).size() == 4);
        // The same count as before shows that the old stations screen's observers were removed
        // when it was left.
        assertEquals(observers, observers(home));
    }

    /** How many observe the home screen's lifecycle and its stations screen's. */
    private static int observers(HomeActivity home) {
        // Assumes the container holds the stations screen, as it does at both calls.
        Fragment stations = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return ((LifecycleRegistry) home.getLifecycle()).getObserverCount()
                + ((LifecycleRegistry) stations.getLifecycle()).getObserverCount();
    }
}
