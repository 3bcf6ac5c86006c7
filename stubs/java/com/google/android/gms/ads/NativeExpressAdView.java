package com.google.android.gms.ads;

/**
 * Placeholder for Google Mobile Ads' NativeExpressAdView: the app only declares a field of it.
 */
public class NativeExpressAdView {
}
