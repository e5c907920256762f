/*
 * Answers the Iterable SDK's callback for each new in-app message with the same response, whatever
 * the message holds.
 */
package com.melmetor.cbnradio.analytics;

import com.iterable.iterableapi.IterableInAppHandler;
import com.iterable.iterableapi.IterableInAppMessage;

public class MyInAppHandler implements IterableInAppHandler {
    @Override
    public InAppResponse onNewInApp(IterableInAppMessage message) {
            // Every in-app message is shown.
            return InAppResponse.SHOW;


    }
}
