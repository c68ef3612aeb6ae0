// Stand-in (not the real library) for com.google.firebase.messaging.FirebaseMessaging of Firebase
// Cloud Messaging. No push service: subscribed topics are recorded in subscribedTopics for tests.
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public final List<String> subscribedTopics = new ArrayList<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
    }
}
