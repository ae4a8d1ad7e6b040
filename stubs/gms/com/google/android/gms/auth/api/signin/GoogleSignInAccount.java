// Stand-in for Google Sign-In's account (see GoogleSignIn): an e-mail and the data types it was granted.
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public class GoogleSignInAccount {
    private final String email;
    private final Set<String> grantedScopes;

    GoogleSignInAccount(String email, Set<String> grantedScopes) {
        this.email = email;
        this.grantedScopes = grantedScopes;
    }

    public String getEmail() {
        return email;
    }

    public Set<String> getGrantedScopes() {
        return grantedScopes;
    }
}
