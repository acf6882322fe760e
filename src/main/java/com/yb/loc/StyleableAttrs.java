package com.yb.loc;

import com.cz.box.R;

/**
 * Attribute arrays that the custom views read by index.
 */
public class StyleableAttrs {
    public static final class Styleable {
        /** Read by CountDownProgress in this order, indices 0 to 9. */
        public static final int[] CountDownProgress = {R.attr.centerColor, R.attr.ringColor, R.attr.strokeWidth,
                R.attr.duration, R.attr.progressColor, R.attr.progressStrokeWidth, R.attr.startAngle, R.attr.text,
                R.attr.textColor, R.attr.textSize};
        /** ViewfinderView's size as the layout gives it. */
        public static final int[] vfv = {android.R.attr.layout_width, android.R.attr.layout_height};
    }
}
