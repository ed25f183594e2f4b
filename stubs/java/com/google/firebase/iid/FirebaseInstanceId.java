// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which no registry serves
// here. getToken() is a random token made once and kept while the app runs.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
  private static FirebaseInstanceId instance;

  private final String token = UUID.randomUUID().toString().replace("-", "");

  private FirebaseInstanceId() {
  }

  public static synchronized FirebaseInstanceId getInstance() {
    if (instance == null) {
      instance = new FirebaseInstanceId();
    }
    return instance;
  }

  /**
   * Never null here, whereas Firebase's getToken gives null until a token has been made.
   */
  public String getToken() {
    return token;
  }
}
