// Stand-in for Facebook Audience Network: AdSize (the banner is 50 dp high).
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
