// Stand-in for Google Fit's options, which need Google Play services: the data types that access is asked to.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Implied scopes here are the added types' Fit names, with access ignored; Google Fit derives
 * OAuth scopes instead.
 */
public class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;

    private final List<String> scopes;

    private FitnessOptions(List<String> scopes) {
        this.scopes = scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public List<String> getImpliedScopes() {
        return scopes;
    }

    public static class Builder {
        private final List<String> scopes = new ArrayList<>();

        public Builder addDataType(DataType dataType, int access) {
            scopes.add(dataType.getName());
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(new ArrayList<>(scopes));
        }
    }
}
