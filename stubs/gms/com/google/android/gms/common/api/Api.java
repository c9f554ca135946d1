// Stand-in for Google Play services app indexing: it does nothing but let the app run (no network).
package com.google.android.gms.common.api;

public final class Api {
}
