/*
 * Stand-in for the Iterable SDK's in-app handler interface (com.iterable:iterableapi), which no
 * registry here serves.
 */
package com.iterable.iterableapi;

public interface IterableInAppHandler {

    enum InAppResponse {
        SHOW,
        SKIP
    }

    InAppResponse onNewInApp(IterableInAppMessage message);
}
