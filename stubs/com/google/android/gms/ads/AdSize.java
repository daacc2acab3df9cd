// Stand-in for AdMob's AdSize (play-services-ads is served by no registry here): only the banner size.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
