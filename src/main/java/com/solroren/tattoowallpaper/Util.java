/*
 * Gives icons in their plain state a grey tint, as a new filter on each call. SRC_IN keeps the
 * icon's shape from its alpha and paints all of it in that grey.
 */
package com.solroren.tattoowallpaper;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

public class Util {

    /**
     * The tint of an icon in its plain state (not liked, not saved): a light grey that differs
     * from black and from every theme colour, so that a liked heart can be told apart.
     */
    public static ColorFilter changeImageColor(ImageView imageView) {
        return new PorterDuffColorFilter(Color.parseColor("#9e9e9e"), PorterDuff.Mode.SRC_IN);
    }
}
