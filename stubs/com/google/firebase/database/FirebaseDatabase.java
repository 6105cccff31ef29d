// Stand-in for the Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): one
// in-memory tree per process; every listener callback is posted to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    /** The whole tree; never changed in place, so a snapshot is just a node. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp current = FirebaseApp.getInstance();
        if (instance == null || instance.app != current) {
            instance = new FirebaseDatabase(current);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Applies all writes at once (path to node, null removes), then tells each listener whose node changed. */
    synchronized void write(Map<List<String>, Object> writes) {
        Object before = root;
        for (Map.Entry<List<String>, Object> entry : writes.entrySet()) {
            root = ValueMapper.put(root, entry.getKey(), 0, entry.getValue());
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            if (!registration.single) {
                Object now = ValueMapper.get(root, registration.path, 0);
                if (!Objects.equals(ValueMapper.get(before, registration.path, 0), now)) {
                    deliver(registration, now);
                }
            }
        }
    }

    synchronized void addListener(List<String> path, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(path, listener, single);
        registrations.add(registration);
        // Delivered from the local tree at once; Firebase may wait for server data when nothing is
        // cached.
        deliver(registration, ValueMapper.get(root, path, 0));
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.path.equals(path)) {
                unregister(registration);
            }
        }
    }

    private synchronized void unregister(Registration registration) {
        registration.active = false;
        registrations.remove(registration);
    }

    private void deliver(final Registration registration, Object node) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, registration.path), node);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!registration.active) {
                    return;
                }
                if (registration.single) {
                    unregister(registration);
                }
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean single;
        boolean active = true;

        Registration(List<String> path, ValueEventListener listener, boolean single) {
            this.path = path;
            this.listener = listener;
            this.single = single;
        }
    }
}
