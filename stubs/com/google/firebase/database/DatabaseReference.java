// Stand-in for the Firebase Realtime Database's com.google.firebase.database.DatabaseReference: a
// path in the in-memory tree of FirebaseDatabase; writes complete at once and return a done Task.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    /** A path of one or more keys ("a/b"); an empty path is this same location. */
    public DatabaseReference child(String pathString) {
        // Keys get no check for characters Firebase forbids, such as '.', '#', '$', '[' or ']',
        // which it rejects with an exception.
        return new DatabaseReference(database, ValueMapper.parsePath(path, pathString));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores the value (a bean's getters and public fields become children); null removes. */
    public Task<Void> setValue(Object value) {
        // The returned Task is already complete; Firebase's completes only when the server
        // confirms the write.
        database.write(Collections.singletonMap(path, ValueMapper.toTree(value)));
        return Tasks.forResult(null);
    }

    /** Writes every key (a key may be a path "a/b") at once, keeping the other children. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(ValueMapper.parsePath(path, entry.getKey()), ValueMapper.toTree(entry.getValue()));
        }
        database.write(writes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Called with the current value now (posted), then after every change at or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
