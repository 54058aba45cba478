// Stand-in for Google Play services: GoogleApiClient (only the type is used).
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
