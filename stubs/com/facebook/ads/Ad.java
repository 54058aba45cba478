// Stand-in for Facebook Audience Network: Ad, the type each ad object is handed back as in callbacks.
package com.facebook.ads;

public interface Ad {
}
