/*
 * Stand-in for Google Play services' connection result, which no registry serves here. The stand-in client never fails to connect, so
 * none is ever handed to a listener.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
