// Stand-in for Firebase Authentication's AuthResult (not served by any registry here): only the
// result type of the sign-in task; the callers read nothing from it.
package com.google.firebase.auth;

public class AuthResult {
}
