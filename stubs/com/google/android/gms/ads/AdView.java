// Stand-in for the ad service's banner view (not served, and there is no ad network here):
// it is an empty view that never receives an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad ever fills, so the banner stays empty.
     */
    public void loadAd(AdRequest request) {
    }
}
