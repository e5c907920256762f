package com.melmetor.cbnradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.melmetor.cbnradio.helpers.AppController;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * What a test opened, ended after it as the end of the app's process would end it, since the next test runs in
 * the same JVM: the screens (paused, stopped, destroyed from whatever state they are in, newest first), the
 * services (destroyed, so their players, streams and receivers are released), and the requests still on the
 * app's queue, whose answers would otherwise reach the next test's main looper. A test class that opens any holds
 * it as a {@code @Rule}; the tests and the steps they share open screens and services through it.
 */
public final class Opened extends ExternalResource {
    /**
     * Static so the static openers can reach it without the rule instance; push and pop make it
     * last in, first out, so the newest screen or service ends first.
     */
    private static final Deque<Runnable> ENDS = new ArrayDeque<>();

    public static <T extends Activity> ActivityController<T> activity(Class<T> type) {
        return activity(type, null);
    }

    public static <T extends Activity> ActivityController<T> activity(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        ENDS.push(screen::close);
        return screen;
    }

    public static <T extends Service> ServiceController<T> service(Class<T> type) {
        ServiceController<T> service = Robolectric.buildService(type);
        ENDS.push(service::destroy);
        return service;
    }

    @Override
    protected void before() {
        // Drops anything left from a test whose after() stopped partway, so this test ends only
        // what it opened.
        ENDS.clear();
    }

    @Override
    protected void after() {
        // Each end runs once, because pop removes it.
        while (!ENDS.isEmpty()) {
            ENDS.pop().run();
        }
        RequestQueue requests = AppController.getInstance().getRequestQueuenew();
        // The filter accepts every request, so none is left queued when the queue stops.
        requests.cancelAll(request -> true);
        requests.stop();
        // Runs answers already posted to the main looper now, inside this test, not in the next
        // one.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
