// Stand-in for the Firebase Realtime Database's DataSnapshot (not served by any registry here): a
// copy of one node of the in-memory tree, taken when the event was raised.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final FirebaseDatabase.Node node;

    DataSnapshot(DatabaseReference ref, FirebaseDatabase.Node node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null && !node.isEmpty();
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        final List<DataSnapshot> children = new ArrayList<>();
        if (node != null) {
            for (Map.Entry<String, FirebaseDatabase.Node> child : node.children.entrySet()) {
                children.add(new DataSnapshot(ref.child(child.getKey()), child.getValue()));
            }
        }
        return children;
    }

    /** A leaf's stored object (null for a node with children). */
    public Object getValue() {
        return node == null ? null : node.value;
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
