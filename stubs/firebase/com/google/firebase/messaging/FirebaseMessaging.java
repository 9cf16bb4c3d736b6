// Stand-in for Firebase Cloud Messaging: its push server can't be had here, so the token is made
// once per process at random and no message is ever pushed.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        // Task is already complete and never fails, unlike real FCM.
        return Tasks.forResult(TOKEN);
    }
}
