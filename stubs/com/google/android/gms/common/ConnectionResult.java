package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result: the real service is not rebuilt here.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
