/*
 * Robolectric tests that drive the home activity through the logged-in profile screen on a 411dp
 * by 1600dp screen. Each test logs in, usually through openProfile, which also waits for the
 * loaded name, and then works one control: a saved-feed row, the change-password form, logout,
 * delete-my-data or the photo. The row, menu and listIn helpers reach list rows and their popup
 * entries, and saved builds the database rows behind the saved feeds. Results are read from
 * started intents and services, toasts, dialogs, the saved-feed table and the stored login
 * preferences.
 */
package com.melmetor.cbnradio.views.profile;

import static com.melmetor.cbnradio.Waits.onWorker;
import static com.melmetor.cbnradio.views.profile.AccountSteps.EMAIL;
import static com.melmetor.cbnradio.views.profile.AccountSteps.PASSWORD;
import static com.melmetor.cbnradio.views.profile.AccountSteps.awaitDialog;
import static com.melmetor.cbnradio.views.profile.AccountSteps.click;
import static com.melmetor.cbnradio.views.profile.AccountSteps.home;
import static com.melmetor.cbnradio.views.Screens.htmlErrorPage;
import static com.melmetor.cbnradio.views.profile.AccountSteps.idle;
import static com.melmetor.cbnradio.views.profile.AccountSteps.logIn;
import static com.melmetor.cbnradio.views.profile.AccountSteps.registerUser;
import static com.melmetor.cbnradio.views.profile.AccountSteps.shown;
import static com.melmetor.cbnradio.views.profile.AccountSteps.tapProfile;
import static com.melmetor.cbnradio.views.profile.AccountSteps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.components.CbnWebView;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.models.db.DoaSaveFeed;
import com.melmetor.cbnradio.models.db.FeedsDBItem;
import com.melmetor.cbnradio.services_new.AudioPlayerService;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.profile.changepassword.ChangePasswordFragment;
import com.melmetor.cbnradio.views.profile.changepassword.ChangePasswordSuccessFragment;
import com.melmetor.cbnradio.views.stations.StationsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The logged-in account jobs, from the profile icon: profile, change password, logout, delete my data, photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class ProfileFragmentTest {

    /**
     * JUnit applies this rule around every test in the class.
     */
    @Rule
    public final Opened opened = new Opened();

    /**
     * The order matters because the photo test compares it element by element with the requested
     * array and passes it back in the same order with the results.
     */
    private static final String[] PHOTO_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Logged in, Profile open, the profile endpoint's answer shown. */
    private static ProfileFragment openProfile(HomeActivity activity, String email, String password, String name) {
        logIn(activity, email, password);
        tapProfile(activity);
        ProfileFragment profile = shown(activity);
        TextView user = profile.requireView().findViewById(R.id.tv_user_name);
        // Polls until the name text equals the expected one, so callers only touch rows after the
        // profile has loaded.
        Waits.until("the profile name", () -> name.equals(user.getText().toString()));
        return profile;
    }

    private static View row(ProfileFragment profile, int position) {
        RecyclerView list = profile.requireView().findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null until the adapter has bound that position,
        // so waiting here keeps the return line from dereferencing null.
        Waits.until("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks an entry of the row's popup menu (0 Share, 1 Remove). */
    private static void menu(ProfileFragment profile, int position, int entry) {
        click(row(profile, position), R.id.iv_more);
        // The application's latest popup is the one that the iv_more tap just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Clicks the entry with no view and with the entry index as both position and id, which is
        // enough for the menu's item listener.
        listIn(popup.getContentView()).performItemClick(null, entry, entry);
        // Runs the work that the click posted before the caller checks toasts or intents.
        idle();
    }

    /**
     * Depth-first search that returns the first ListView at or below the given view, or null if
     * the tree holds none, because the popup's content view may wrap its list in other groups.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /**
     * Builds a saved-feed row for the user whose feed column holds the feed as Gson JSON; the id
     * must be numeric because it also becomes the serial number, so "9101" gives slNo 9101, which
     * the remove check reads back.
     */
    private static FeedsDBItem saved(String userId, String id, String title) {
        InfoFeedsResponse.InfoFeed feed = new InfoFeedsResponse.InfoFeed();
        feed.setId(id);
        feed.setTitle(title);
        feed.setDescription(title + " description");
        // The link ends in the id, so the read and share checks can match it exactly.
        feed.setLinkUrl("https://www.media.example/feeds/" + id);
        feed.setImage("");
        FeedsDBItem item = new FeedsDBItem();
        item.setSlNo(Integer.parseInt(id));
        item.setUserId(userId);
        item.setFeed(new Gson().toJson(feed));
        return item;
    }

    @Test
    public void profileShowsTheNameAndSavedFeedsToReadShareAndRemove() throws Exception {
        // Registers a new account with this password and returns its email, so this test's saved
        // feeds belong only to it.
        String email = registerUser("start-pass");
        HomeActivity activity = home(null);
        logIn(activity, email, "start-pass");
        // The user id exists only after logIn, and the rows must carry it to show on this user's
        // profile.
        String userId = PreferenceManager.getInstance(activity).getUserId();
        DoaSaveFeed feeds = CBNDatabase.getDatabase(activity).daoSaveFeedAccess();
        // The inserts run through onWorker, which needs a returned value, hence the null.
        onWorker(() -> {
            feeds.insertOnlySingleRecord(saved(userId, "9101", "Saved one"));
            feeds.insertOnlySingleRecord(saved(userId, "9102", "Saved two"));
            return null;
        });

        tapProfile(activity);
        ProfileFragment profile = shown(activity);
        TextView user = profile.requireView().findViewById(R.id.tv_user_name);
        Waits.until("the profile name", () -> "Robin Tester".equals(user.getText().toString()));
        // Saved feeds start at adapter position 2 because row 0 holds the account controls used by
        // the other tests, so feed n sits at position n + 2.
        assertEquals("Saved one", ((TextView) row(profile, 2).findViewById(R.id.tv_heading)).getText().toString());
        assertEquals("Saved two", ((TextView) row(profile, 3).findViewById(R.id.tv_heading)).getText().toString());

        ShadowActivity shadow = shadowOf(activity);
        // Tapping the card body opens the in-app web view with the feed link in the CBNWEBURL
        // extra.
        click(row(profile, 2), R.id.cv_content);
        Intent read = shadow.getNextStartedActivity();
        assertEquals(CbnWebView.class.getName(), read.getComponent().getClassName());
        assertEquals("https://www.media.example/feeds/9101", read.getStringExtra("CBNWEBURL"));

        // Entry 0 is Share: it starts a chooser whose wrapped ACTION_SEND text contains the link.
        menu(profile, 2, 0);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.media.example/feeds/9101"));

        // Entry 1 is Remove; after its toast only 9102 is left in the table and the list closes
        // the gap, so position 2 now shows the second feed.
        menu(profile, 2, 1);
        Waits.until("the removal", () -> "Acme Resource removed from profile".equals(ShadowToast.getTextOfLatestToast()));
        List<FeedsDBItem> left = onWorker(() -> feeds.fetchAllDataByUserId(userId));
        assertEquals(1, left.size());
        assertEquals(9102, left.get(0).getSlNo());
        assertEquals("Saved two", ((TextView) row(profile, 2).findViewById(R.id.tv_heading)).getText().toString());
    }

    @Test
    public void changePasswordChecksTheFormRefusesAWrongOldOneThenTheNewOneLogsIn() throws Exception {
        String email = registerUser("start-pass");
        HomeActivity activity = home(null);
        ProfileFragment profile = openProfile(activity, email, "start-pass", "Robin Tester");
        // The change-password link lives in row 0, the account header.
        click(row(profile, 0), R.id.tv_change_password);
        ChangePasswordFragment change = shown(activity);
        View form = change.requireView();

        type(form, R.id.et_old_password, "start-pass");
        type(form, R.id.et_create_password, "new-pass-1");
        type(form, R.id.et_create_confirm_password, "new-pass-2");
        // The confirmation differs from the new password, so the form sets the mismatch error on
        // the confirm wrapper.
        click(form, R.id.btn_send);
        assertEquals("The specified password do not match",
                ((TextInputLayout) form.findViewById(R.id.confirm_wrapper)).getError().toString());

        // The confirmation now matches, so the request goes out with a wrong old password and the
        // invalid-password dialog comes back; its negative button closes it.
        type(form, R.id.et_old_password, "wrong-pass");
        type(form, R.id.et_create_confirm_password, "new-pass-1");
        click(form, R.id.btn_send);
        awaitDialog(activity.getString(R.string.FAILED_INVALID_PASSWORD));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Only the old password is corrected; the two new-password fields keep their matching
        // values from the step before.
        type(form, R.id.et_old_password, "start-pass");
        click(form, R.id.btn_send);
        Waits.until("the success screen", () -> shown(activity) instanceof ChangePasswordSuccessFragment);

        // Logging in with the new password on a fresh home screen shows the change took effect on
        // the account.
        logIn(home(null), email, "new-pass-1");
    }

    @Test
    public void changePasswordShowsAnHtmlErrorPageAsAnErrorAndSucceedsWhileTheAppIsInTheBackground() throws Exception {
        String email = registerUser("start-pass");
        ActivityController<HomeActivity> screen = AccountSteps.homeScreen(null);
        HomeActivity activity = screen.get();
        ProfileFragment profile = openProfile(activity, email, "start-pass", "Robin Tester");
        click(row(profile, 0), R.id.tv_change_password);
        ChangePasswordFragment change = shown(activity);
        // htmlErrorPage answers the form's request with an HTML page, and the form must turn it
        // into the common error dialog.
        htmlErrorPage(change);
        awaitDialog(activity.getString(R.string.COMMON_ERROR));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        View form = change.requireView();
        type(form, R.id.et_old_password, "start-pass");
        type(form, R.id.et_create_password, "new-pass-1");
        type(form, R.id.et_create_confirm_password, "new-pass-1");
        // Clicks the button directly and then pauses and stops the activity, so the answer arrives
        // while the app is in the background and must still lead to the success screen.
        form.findViewById(R.id.btn_send).performClick();
        screen.pause().stop();
        Waits.until("the success screen", () -> shown(activity) instanceof ChangePasswordSuccessFragment);
    }

    @Test
    public void logoutAfterConfirmingForgetsTheLoginAndSwitchesThePlayerToLive() {
        Station station = new Station();
        station.setStationId("CBNRadio1");
        station.setStationName("Contemporary");
        // The launch intent carries a station, which logout must pass on to the player service.
        HomeActivity activity = home(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("STATION", station));
        ProfileFragment profile = openProfile(activity, EMAIL, PASSWORD, "Lee Listener");
        // Clears the services started so far, so the next started service can only come from
        // logout.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        click(row(profile, 0), R.id.tv_log_out);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm Log Out", shadowOf(confirm).getTitle().toString());
        // The positive button confirms; the logout itself runs only after this and the following
        // idle.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("You have successfully logged out of your account", ShadowToast.getTextOfLatestToast());
        // Logout clears the stored login response.
        assertNull(PreferenceManager.getInstance(activity).getLoggedInResponse());
        // The player service gets the LOGGED_OUT action with the launch station, and the app
        // returns to the stations screen.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), player.getComponent().getClassName());
        assertEquals("com.fingent.lib.action.LOGGED_OUT", player.getAction());
        assertEquals("CBNRadio1", ((Station) player.getParcelableExtra("STATION")).getStationId());
        assertTrue(shown(activity) instanceof StationsFragment);
    }

    @Test
    public void deleteMyDataOpensItsPageInTheBrowser() {
        HomeActivity activity = home(null);
        ProfileFragment profile = openProfile(activity, EMAIL, PASSWORD, "Lee Listener");
        // Delete my data hands off to the browser with an ACTION_VIEW intent for the delete page.
        click(row(profile, 0), R.id.tv_remove_account);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.media.example/content/delete-my-data"), browser.getData());
    }

    @Test
    public void photoTapAsksForCameraAndStorageAndAnswersOnceWithoutAskingAgain() {
        HomeActivity activity = home(null);
        ProfileFragment profile = openProfile(activity, EMAIL, PASSWORD, "Lee Listener");
        // Opening Profile made the photo file inside the storage root's cbnprofile folder.
        assertTrue(profile.photoURI.getPath(), profile.photoURI.getPath().startsWith("/cbnprofile/cbnprofile/cbn_user_"));

        // Tapping the photo requests the three permissions in one request with code 98.
        click(profile.requireView(), R.id.iv_profile);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(98, asked.requestCode);
        assertArrayEquals(PHOTO_PERMISSIONS, asked.requestedPermissions);

        int denied = PackageManager.PERMISSION_DENIED;
        // The denial is reported through the activity; it shows a toast, and assertSame proves no
        // second request was made.
        activity.onRequestPermissionsResult(98, PHOTO_PERMISSIONS, new int[]{denied, denied, denied});
        idle();
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        // The shadow grants the permissions before the granted result is reported, so a later
        // permission check also passes; the toast changes and there is still no new request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(98, PHOTO_PERMISSIONS, new int[]{granted, granted, granted});
        idle();
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
