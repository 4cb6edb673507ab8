// Stand-in for an image-loading library: shows a drawable resource in an ImageView directly,
// with no cache and no background threads.
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

public class c_2 {
    private Integer resId;

    /** A fresh loader per call, since nothing is shared between requests. */
    public static c_2 b(Context context) {
        // The view resolves the resource itself, so the context is not kept.
        return new c_2();
    }

    /** Names the drawable resource to show. */
    public c_2 a(Integer resId) {
        this.resId = resId;
        return this;
    }

    /** Shows the named resource. */
    public void a(ImageView view) {
        view.setImageResource(resId.intValue());
    }
}
