/*
 * Stand-in for Google Play services' ProviderInstaller, which is not served on Maven Central.
 * The real one updates the device's security provider; this one does nothing, and the
 * platform's own provider is used.
 */
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}
