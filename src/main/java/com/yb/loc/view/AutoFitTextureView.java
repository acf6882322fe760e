package com.yb.loc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AutoFitTextureView extends TextureView {
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
     * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    public void setAspectRatio(int width, int height) {

        // A zero in either value switches the ratio off in onMeasure. Products such as height *
        // ratioWidth must stay within int range.
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 当前 View 的宽度和高度
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // 当没有设置 aspect ratio 时，不影响 view 原本的行为
        if (ratioWidth == 0 || ratioHeight == 0) {
            // This replaces the size set by super.onMeasure above, so it must come after that
            // call.
            setMeasuredDimension(width, height);
        } else {
            // 当 view 比目标比例更宽时，通过 width, ratioW, ratioH 计算出 height
            // 否则，通过 height, ratioW, ratioH 计算出 width
            if (width > height * ratioWidth / ratioHeight) {
                // 先乘后除，减少精度丢失
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                // Example: 1080x1920 at 4:3 gives 1920*4/3 = 2560, which is not below 1080, so the
                // width becomes 2560.
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }
}
