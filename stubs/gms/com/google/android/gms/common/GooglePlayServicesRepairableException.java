// Stand-in for Google Play services' exception (see AdvertisingIdClient's stand-in).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
