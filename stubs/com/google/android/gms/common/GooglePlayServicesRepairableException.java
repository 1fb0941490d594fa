// Stand-in for Google Play services (not served): an installed Play services that needs an update.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
