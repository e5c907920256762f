/*
 * Checks that the app's analytics helpers send the expected events and user properties to Firebase
 * Analytics, and that the Adobe quartile timer is created anew after a stop. Seen is a Robolectric
 * shadow of FirebaseAnalytics: each logEvent, setUserProperty and setUserId call is first recorded
 * in its static collections and then passed to the real method through the Sdk reflector, so the
 * SDK itself still runs. The first test then reads those collections in the order the calls were
 * made.
 */
package com.melmetor.cbnradio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melmetor.cbnradio.components.AdobeAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/** The app has no google-services config here; the real Firebase Analytics SDK takes the calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CBNFireBaseAnalyticsTest.Seen.class, instrumentedPackages = "com.google.firebase.analytics")
public class CBNFireBaseAnalyticsTest {

    /** Notes what reaches FirebaseAnalytics and passes it on to the real SDK. */
    @Implements(FirebaseAnalytics.class)
    public static class Seen {
        /**
         * Static and shared by every shadowed instance; events and params are appended together,
         * so params.get(i) is the bundle of events.get(i).
         */
        static final List<String> events = new ArrayList<>();
        static final List<Bundle> params = new ArrayList<>();
        /**
         * setUserId is recorded under the key "userId" beside the real user properties.
         */
        static final Map<String, String> properties = new HashMap<>();

        @RealObject
        private FirebaseAnalytics sdk;

        @Implementation
        protected void logEvent(String name, Bundle bundle) {
            events.add(name);
            params.add(bundle);
            // The @Direct reflector call runs the real method body; calling sdk.logEvent directly
            // would land in this shadow again and recurse.
            reflector(Sdk.class, sdk).logEvent(name, bundle);
        }

        @Implementation
        protected void setUserProperty(String name, String value) {
            properties.put(name, value);
            reflector(Sdk.class, sdk).setUserProperty(name, value);
        }

        @Implementation
        protected void setUserId(String id) {
            properties.put("userId", id);
            reflector(Sdk.class, sdk).setUserId(id);
        }
    }

    /**
     * Robolectric maps each method here to the FirebaseAnalytics method with the same signature.
     */
    @ForType(FirebaseAnalytics.class)
    interface Sdk {
        @Direct
        void logEvent(String name, Bundle bundle);

        @Direct
        void setUserProperty(String name, String value);

        @Direct
        void setUserId(String id);
    }

    @Test
    public void screenAndEventCallsReachFirebaseWithoutGoogleServicesConfig() {
        Application app = RuntimeEnvironment.getApplication();
        // Each of the three tracking calls yields exactly one event, in call order, while
        // setUserPropertyLoginStatusAnalytics only sets properties and the user id.
        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(app, "Home", "Menu", "Menu", "Menu > Home", "Menu > Home",
                "Title", EventNames.LoadScreenEvent, new ArrayList<>());
        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(app, "Home", "Home", "Home", "Home", "Home",
                "Title", EventNames.Share, new ArrayList<>(Arrays.asList("https://www.broadcaster.example/a")));
        CBNFireBaseAnalytics.setUserPropertyLoginStatusAnalytics(app, "not_logged_in", "someone");
        CBNFireBaseAnalytics.radioPlayerTrackingAnalytics(app, "Song", "Artist", null, 0L, "Contemporary",
                "audio", 1, "play", null, null, null);

        assertEquals(Arrays.asList("loadScreen", "share", "streamingRadioEvent"), Seen.events);
        assertEquals("Home", Seen.params.get(0).getString(EventParameters.ScreenName));
        assertEquals("https://www.broadcaster.example/a", Seen.params.get(1).getString(EventParameters.ShareUrl));
        // The album argument was null, and the helper sends "Unknown" in its place.
        assertEquals("Unknown", Seen.params.get(2).getString(EventParameters.Album));
        assertEquals("not_logged_in", Seen.properties.get("loginStatus"));
        assertEquals("someone", Seen.properties.get("userId"));
    }

    @Test
    public void quartileTimerStartsAgainAfterAStop() {
        Application app = RuntimeEnvironment.getApplication();
        // quartileTimer is read right after each start; assertNotSame shows the second start built
        // a new Timer rather than reusing the one the stop ended.
        AdobeAnalytics.startQuartileThread(app);
        Timer first = AdobeAnalytics.quartileTimer;
        AdobeAnalytics.stopQuartileThread(app);

        AdobeAnalytics.startQuartileThread(app);
        Timer second = AdobeAnalytics.quartileTimer;
        AdobeAnalytics.stopQuartileThread(app);
        assertNotSame(first, second);
    }
}
