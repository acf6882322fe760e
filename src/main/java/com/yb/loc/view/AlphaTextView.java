/*
 * A TextView that gives itself a gray rounded background and, from construction on, fades its own
 * opacity in and out without end.
 */
package com.yb.loc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cz.box.R;

@SuppressLint("AppCompatCustomView")
public class AlphaTextView extends TextView {
    public AlphaTextView(Context context) {
         this(context, null);
    }

    public AlphaTextView(Context context, AttributeSet attrs) {
       this(context, attrs, 0);
    }
    public AlphaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackgroundResource(R.drawable.corner_bg_gray_12);
        startBlink();
    }

    /**
     * 操作闪烁的代码记录
     */
    private void startBlink() {
        // Fades from fully transparent to opaque over 1000 ms; REVERSE mode plays the next pass
        // from opaque back to transparent, so one full blink takes two seconds.
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0, 1);
        mAlphaAnimation.setDuration(1000);
        //设置播放的次数
        mAlphaAnimation.setRepeatCount(Animation.INFINITE);
        //设置播放时循环的方式
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);

        // Started in the constructor, so the blinking runs as soon as the view is created.
        startAnimation(mAlphaAnimation);
    }
}
