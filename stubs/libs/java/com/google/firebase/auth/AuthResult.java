// Stand-in for Firebase Auth's AuthResult (a sign-in service, not rebuilt): the result of a
// sign-in; the app reads the user from FirebaseAuth.getCurrentUser.
package com.google.firebase.auth;

public class AuthResult {
}
