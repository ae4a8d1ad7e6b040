// Stand-in for Google Play services' fused location client: the app only declares a field of this type.
package com.google.android.gms.location;

public class FusedLocationProviderClient {
}
