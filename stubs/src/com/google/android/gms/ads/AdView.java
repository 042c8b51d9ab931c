// Stand-in for the ad service's banner view: a plain view that takes requests and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /**
     * Empty here; the real view pauses its ad.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        request = null;
    }
}
