// Stand-in for Firebase App Indexing (com.google.firebase.appindexing), which no registry here serves: Google's
// indexing service is not on this host, so the user actions are kept on the device while they are running.
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();
    private final List<Action> mRunning = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Action action) {
        mRunning.add(action);
    }

    public synchronized void end(Action action) {
        mRunning.remove(action);
    }
}
