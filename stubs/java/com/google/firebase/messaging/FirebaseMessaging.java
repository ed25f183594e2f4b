// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no
// registry serves here. subscribeToTopic(topic) subscribes to a topic; the subscriptions are only
// kept in memory, since no push server exists here.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {
  private static FirebaseMessaging instance;

  private final Set<String> topics = new LinkedHashSet<>();

  private FirebaseMessaging() {
  }

  public static synchronized FirebaseMessaging getInstance() {
    if (instance == null) {
      instance = new FirebaseMessaging();
    }
    return instance;
  }

  /**
   * Any name is kept and no Task is returned here, whereas Firebase rejects malformed topic names.
   */
  public synchronized void subscribeToTopic(String topic) {
    if (topics.add(topic)) {
      Log.i("FirebaseMessaging", "subscribed to " + topic);
    }
  }
}
