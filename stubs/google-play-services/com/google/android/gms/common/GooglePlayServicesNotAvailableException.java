/*
 * Stand-in for Google Play services, which is not served on Maven Central: only what
 * LocalServiceImpl names. The real library comes with the app that loads this SDK.
 */
package com.google.android.gms.common;

/**
 * The real class takes an int error code and keeps it in errorCode.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
