// Stand-in for Google Play services' ConnectionResult: only the success code, as the stand-in always connects.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
