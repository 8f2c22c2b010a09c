// Stand-in for Google Mobile Ads: what initialisation reports, with nothing to read.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
