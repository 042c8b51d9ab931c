// Stand-in for the ad service's AdListener: the callback the app overrides.
package com.google.android.gms.ads;

/**
 * Only onAdClosed here; the real class has more callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
