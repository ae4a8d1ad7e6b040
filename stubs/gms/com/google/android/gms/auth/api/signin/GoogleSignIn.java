// Stand-in for Google Sign-In, which needs Google Play services and Google's servers. The account that
// the sign-in screen's result names (extra "account", set by the host as the real screen would) signs in;
// it and the data types it was granted are kept in the app's SharedPreferences "google_sign_in".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

    /** The application whose sign-in flow runs; getSignedInAccountFromIntent is given no context. */
    private static Context appContext;

    private static SharedPreferences store(Context context) {
        appContext = context.getApplicationContext();
        return appContext.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = store(context);
        return store.getString(EXTRA_ACCOUNT, null) == null ? null
                : new GoogleSignInAccount(store.getStringSet("granted", Collections.<String>emptySet()));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        store(activity);
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null || appContext == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        SharedPreferences store = store(appContext);
        SharedPreferences.Editor editor = store.edit().putString(EXTRA_ACCOUNT, email);
        if (!email.equals(store.getString(EXTRA_ACCOUNT, null))) {
            editor.remove("granted");
        }
        editor.commit();
        return Tasks.forResult(getLastSignedInAccount(appContext));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return account != null && account.getGrantedScopes().containsAll(extension.getImpliedScopes());
    }

    /** The stand-in user consents at once; the consent screen is still started for its result. */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          GoogleSignInOptionsExtension extension) {
        Set<String> granted = new HashSet<>(account.getGrantedScopes());
        granted.addAll(extension.getImpliedScopes());
        store(activity).edit().putStringSet("granted", granted).commit();
        activity.startActivityForResult(new Intent(ACTION_CONSENT), requestCode);
    }
}
