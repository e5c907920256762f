/*
 * Stand-in for the Iterable SDK's in-app message (com.iterable:iterableapi), which no registry
 * here serves. It holds the id and data of the push message it came from.
 */
package com.iterable.iterableapi;

import java.util.Map;

public class IterableInAppMessage {

    private final String messageId;
    private final Map<String, String> data;

    public IterableInAppMessage(String messageId, Map<String, String> data) {
        this.messageId = messageId;
        this.data = data;
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return data;
    }
}
