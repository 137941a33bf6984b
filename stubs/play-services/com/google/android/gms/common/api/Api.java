// Stand-in for Google Play services (not available here): see stubs/README.md.
package com.google.android.gms.common.api;

/**
 * Names a Play services API that a GoogleApiClient is built with.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
