// Stand-in for Google Sign-In's options extension (see GoogleSignIn): the data types it asks access to.
package com.google.android.gms.auth.api.signin;

import java.util.List;

public interface GoogleSignInOptionsExtension {
    List<String> getImpliedScopes();
}
