// Stand-in for Firebase Authentication's FirebaseUser (not served by any registry here): the
// anonymous user made by the FirebaseAuth stand-in.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public boolean isAnonymous() {
        return true;
    }

    public String getUid() {
        return uid;
    }
}
