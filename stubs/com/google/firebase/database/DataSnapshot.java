// Stand-in for the Firebase Realtime Database's com.google.firebase.database.DataSnapshot: an
// unchanging view of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return node != null;
    }

    /** String, Boolean, a Map of the children, or null. */
    public Object getValue() {
        // Children always come back as a Map; Firebase may return a List when the keys look like
        // array indices.
        return ValueMapper.toPlain(node);
    }

    /** The app asks only for String: the stored text, or null; another kind of value throws. */
    public <T> T getValue(Class<T> valueType) {
        // Only casts; Firebase's class mapper would also convert beans and numbers.
        if (node != null && !valueType.isInstance(node)) {
            String kind = node instanceof Map ? "java.util.Map" : node.getClass().getName();
            throw new DatabaseException("Failed to convert value of type " + kind + " to " + valueType.getSimpleName());
        }
        return valueType.cast(node);
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, ValueMapper.get(node, ValueMapper.parsePath(new ArrayList<String>(), path), 0));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return ValueMapper.asChildren(node).size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> entry : ValueMapper.asChildren(node).entrySet()) {
            children.add(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
        }
        return children;
    }
}
