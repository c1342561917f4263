// Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView), which is not
// rebuilt here: an empty frame that loads no ad and calls no server.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The real loadAd throws without an ad size and unit ID; this one does not.
     */
    public void loadAd(AdRequest request) {
    }
}
