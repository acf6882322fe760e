/*
 * A circular countdown view that draws an outer ring, a filled center, a progress arc and centered
 * text. Attributes are read once in every constructor to build four paints. onMeasure sets radius,
 * either from an exact size or from the size of the text, and rebuilds arcRect; onDraw reads both.
 * startCountDown runs a 0-to-1 ValueAnimator over duration that drives progress. On start, a
 * runnable lowers secondsRemaining once per second and sends messages to handler, which puts the
 * remaining seconds into the text. The listener hears when the animation finishes or is cancelled.
 */
package com.yb.loc.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cz.box.R;

public class CountDownProgress extends View {
    private Paint ringPaint;
    private Paint centerFillPaint;
    private Paint progressPaint;
    private Paint textPaint;
    //中心区域颜色
    private int centerColor;
    //边框颜色
    private int ringColor;
    //进度条颜色
    private int progressColor;
    //文字颜色
    private int textColor;
    //边框线宽
    private int strokeWidth;
    //进度条宽度
    private int progressStrokeWidth;
    //文字大小
    private float textSize;
    //内容
    private CharSequence text;
    //总时间
    private int duration;
    //剩余秒数
    private int secondsRemaining;
    //起始角度
    private float startAngle;
    //半径
    private int radius;
    //进度
    private float progress;
    private ValueAnimator animator;
    private RectF arcRect;
    private CountDownListener listener;
    /**
     * Written by measureContent and read by onMeasure when the size is not exact.
     */
    int measuredWidth;
    int measuredHeight;

    /**
     * Created with no looper argument, so it handles messages on the thread that built the view.
     * Both message codes set the text to the current secondsRemaining.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10040:// 正在倒数的消息 10040
                    CountDownProgress.this.setText(String.valueOf(secondsRemaining));
                    break;
                case 10050:// 倒数结束的消息 10050
                    CountDownProgress.this.setText(String.valueOf(secondsRemaining));
                    break;
            }
        }

    };

    public CountDownProgress(Context context) {
        super(context);
        init(null);
    }

    public CountDownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CountDownProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CountDownProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        readAttributes(attrs);
        initPaints();
    }

    private void readAttributes(AttributeSet attrs) {
        // With null attrs, every value below falls back to its default.
        TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.CountDownProgress);
        if (t != null) {
            centerColor = t.getColor(R.styleable.CountDownProgress_centerColor, 0xCCAAAAAA);
            // At density 3.0, the default 2 dp becomes 6 px, since dpToPx gives 2 * 3 + 0.5 = 6.5
            // and the int cast truncates it.
            strokeWidth = t.getDimensionPixelOffset(R.styleable.CountDownProgress_strokeWidth, dpToPx(2));
            ringColor = t.getColor(R.styleable.CountDownProgress_ringColor, 0xFFE0E0E0);
            progressColor = t.getColor(R.styleable.CountDownProgress_progressColor, 0xFF5E5E5E);
            // Defaults to the ring width, so strokeWidth must be read before this line.
            progressStrokeWidth = t.getDimensionPixelOffset(R.styleable.CountDownProgress_progressStrokeWidth, strokeWidth);
            textColor = t.getColor(R.styleable.CountDownProgress_textColor, 0xFFFFFFFF);
            textSize = t.getDimensionPixelSize(R.styleable.CountDownProgress_textSize, dpToPx(14));
            text = t.getString(R.styleable.CountDownProgress_text);
            duration = t.getInt(R.styleable.CountDownProgress_duration, 3000);
            // Integer division: 3000 ms gives 3 seconds and 2500 ms gives 2.
            secondsRemaining = (duration/1000);
            startAngle = t.getFloat(R.styleable.CountDownProgress_startAngle, 270f);
            if(TextUtils.isEmpty(text)){
                text = "";
            }
            t.recycle();
        }
    }

    private void initPaints() {
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(ringColor);

        // Copying ringPaint carries over anti-aliasing, dither and stroke style, so only the
        // differing settings are overridden here.
        centerFillPaint = new Paint(ringPaint);
        centerFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        centerFillPaint.setStrokeWidth(strokeWidth / 2.0f);
        centerFillPaint.setColor(centerColor);

        progressPaint = new Paint(ringPaint);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(ringPaint);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    private void initArcRect() {
        arcRect = new RectF(0, 0, radius * 2, radius * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // 宽高都为精确值,取较短的一边计算半径
            radius = (Math.min(
                    MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()
            ) - strokeWidth) / 2;
        } else {
            // 宽或高不是精确值时，根据文字大小计算尺寸
            measureContent();
            // Forcing EXACTLY specs makes super.onMeasure record the computed content size as the
            // measured size.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rebuilt after every measure because radius may have changed. The rect spans the circle's
        // diameter in the translated canvas.
        initArcRect();
    }

    /**
     * 测量内容
     */
    private void measureContent() {
        String tmpText = text.toString();
        float textWidth = textPaint.measureText(tmpText);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;

        //宽高
        radius = (int) (Math.round((Math.sqrt(textWidth * textWidth + textHeight * textHeight) + strokeWidth) / 2.0));
        measuredWidth = getPaddingLeft() + radius * 2 + strokeWidth + getPaddingRight();
        measuredHeight = getPaddingTop() + radius * 2 + strokeWidth + getPaddingBottom();
    }

    /**
     * Adds 0.5 before the int cast, so the result rounds half away from zero for both signs.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density
                + (dp >= 0 ? 0.5f : -0.5f));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Shifting by padding plus half the stroke puts the outer edge of the ring's stroke
        // exactly at the padding.
        canvas.translate(getPaddingLeft() + strokeWidth / 2f, getPaddingTop() + strokeWidth / 2f);

        canvas.drawCircle(radius, radius, radius, ringPaint);
        canvas.drawCircle(radius, radius, radius - strokeWidth / 2f, centerFillPaint);

        // Sweeps clockwise from startAngle, where the default 270 points to the top. At progress
        // 0.25 the arc covers 90 degrees.
        canvas.drawArc(arcRect, startAngle, 360f * progress, false, progressPaint);

        float textWidth = textPaint.measureText(text.toString());
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Offsets the baseline so the glyphs are centered vertically. With ascent -30 and descent
        // 10, distance = 20 - 10 = 10, so the text spans radius - 20 to radius + 20.
        float distance = (fontMetrics.descent - fontMetrics.ascent) / 2f - fontMetrics.descent;
        canvas.drawText(text.toString(), radius - textWidth / 2f, radius + distance, textPaint);
        
        canvas.restore();
    }

    public void startCountDown() {
        // A call while a countdown is running does nothing. A new animator and new listeners are
        // built only when none is running, and the seconds start again from the duration.
        if (animator == null || !animator.isRunning()) {
            // Each new run starts the seconds again from the full duration.
            secondsRemaining = (duration/1000);
            animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Each animation frame stores the fraction and redraws the arc.
                    progress = (float) animator.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                // Belongs to one listener instance, so each run starts uncancelled. The animator
                // calls onAnimationEnd after onAnimationCancel, and this flag keeps onFinish from
                // also firing on a cancel.
                private boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    // The per-second text countdown starts together with the arc animation.
                    startCountdownThread();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null && !cancelled) {
                        listener.onFinish();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                    if (listener != null) {
                        listener.onCancel();
                    }
                }


                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * Returns this so it can be chained with setText or startCountDown.
     */
    public CountDownProgress setListener(CountDownListener listener) {
        this.listener = listener;
        return this;
    }

    public CountDownProgress setText(CharSequence val){
        text = val;
        // A new layout pass is needed because, when the size is not exact, the radius is computed
        // from the text.
        requestLayout();
        return this;
    }

    /**
     * 每秒递减剩余秒数并通知更新显示的文字
     */
    private void startCountdownThread() {
        // Lowers the count before showing it. With a 3000 ms duration, the first run shows 2 at
        // once, then 1 after one second, then 0 after two seconds, and the reposting stops.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                secondsRemaining--;
                if (secondsRemaining <= 0) {
                    handler.sendEmptyMessage(10050);// 倒数到零,停
                } else {
                    handler.sendEmptyMessage(10040);
                    // Reposts the same runnable through handler, so only the first run happens on
                    // the new thread and later runs happen on the handler's thread.
                    handler.postDelayed(this, 1000);// 递归
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * onFinish is called only when the animation ends without being cancelled; onCancel is called
     * on a cancel.
     */
    public interface CountDownListener {
        void onFinish();
        void onCancel();
    }

}
