/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad network is
 * reached, and a request "loads" an empty ad. Only the members that the app calls.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
