// Stand-in for the Audience Network ad SDK, which is not rebuilt here: it loads no ads and reaches no server.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
