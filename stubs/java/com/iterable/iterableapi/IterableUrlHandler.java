/*
 * Stand-in for the Iterable SDK's URL handler interface (com.iterable:iterableapi), which no
 * registry here serves: the SDK hands it each link the listener opens in a message.
 */
package com.iterable.iterableapi;

import android.net.Uri;

public interface IterableUrlHandler {

    /** Returns true when the app handled the link itself. */
    boolean handleIterableURL(Uri uri, IterableActionContext actionContext);
}
