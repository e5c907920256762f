/*
 * Runs FirebaseMessagingService under Robolectric and checks two things. A received push must end
 * up as the latest Iterable in-app message and as one posted notification that opens HomeActivity.
 * A new token must reach Iterable. The service is only created, not started, and its callbacks are
 * called directly. FcmWithToken shadows FirebaseMessaging so that getToken answers the same token
 * the test announces.
 */
package com.melmetor.cbnradio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableInAppMessage;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.analytics.MyInAppHandler;
import com.melmetor.cbnradio.views.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

    /**
     * The Opened rule ends the service and screens it opened after each test.
     */
    @Rule
    public final Opened opened = new Opened();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushReachesIterableWhoseInAppHandlerShowsItAndPostsANotificationThatOpensHome() {
        // create() runs onCreate and get() hands back the instance whose callbacks the test calls.
        FirebaseMessagingService service = Opened.service(FirebaseMessagingService.class).create().get();
        // The message id push-1 must reappear as the in-app message id; the uri data entry becomes
        // the notification text.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .setMessageId("push-1").addData("uri", "cbnradio://?action=prayer").build());

        // AppController registered MyInAppHandler with Iterable at start; it answered SHOW.
        assertTrue(IterableApi.getInstance().getInAppHandler() instanceof MyInAppHandler);
        // Takes the last message, so earlier in-app messages in the list do not affect the check.
        List<IterableInAppMessage> shown = IterableApi.getInstance().getInAppMessages();
        assertEquals("push-1", shown.get(shown.size() - 1).getMessageId());

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification, so the push must not post twice.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("cbn_default_channel", notification.getChannelId());
        assertEquals("CBN", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is the push data as JSON, with each slash of the uri written as an escaped
        // slash.
        assertEquals("{\"uri\":\"cbnradio:\\/\\/?action=prayer\"}", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent is read back from the shadow and must target HomeActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
    }

    /**
     * Firebase Cloud Messaging, which makes the token, is out of reach here (no Google Play services,
     * no Firebase project): this stands in for it and holds the token it just announced.
     */
    @Implements(FirebaseMessaging.class)
    public static class FcmWithToken {
        /**
         * Both returned by getToken and passed to onNewToken, so the wait below can compare
         * Iterable's device token with it.
         */
        static final String TOKEN = "fcm-token-1";

        @Implementation
        protected static FirebaseMessaging getInstance() {
            // Each call makes a new FirebaseMessaging through Robolectric, whose getToken this
            // shadow answers.
            return Shadow.newInstanceOf(FirebaseMessaging.class);
        }

        @Implementation
        protected Task<String> getToken() {
            // An already completed task, so listeners get the token without waiting.
            return Tasks.forResult(TOKEN);
        }
    }

    /**
     * The shadow applies to this test only; instrumentedPackages lets Robolectric instrument the
     * Firebase messaging classes so the shadow takes effect.
     */
    @Test
    @Config(shadows = FcmWithToken.class, instrumentedPackages = "com.google.firebase.messaging")
    public void aNewTokenReachesIterable() {
        FirebaseMessagingService service = Opened.service(FirebaseMessagingService.class).create().get();
        service.onNewToken(FcmWithToken.TOKEN);
        // Polls, since nothing here shows the token arriving before onNewToken returns.
        Waits.until("the token at Iterable", () -> FcmWithToken.TOKEN.equals(IterableApi.getInstance().getDeviceToken()));
    }
}
