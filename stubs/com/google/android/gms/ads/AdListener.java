// Stand-in for the ad event listener; with the stand-in ads it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
