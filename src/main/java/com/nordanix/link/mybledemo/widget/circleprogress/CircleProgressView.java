/*
 * Draws a percentage ring: a full rim circle, then a round-capped arc swept clockwise from twelve
 * o'clock in proportion to a value clamped to 0 to 100, then the rounded value with a smaller
 * percent sign centred inside. The value changes either at once through setValue or over time
 * through setValueAnimated. Both first cancel the animator held in mAnimator, so a cancelled
 * animation stops writing mValue. onDraw reads the same animator to pick the arc colour, so the
 * spin colour shows only while that animator runs.
 */
package com.nordanix.link.mybledemo.widget.circleprogress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 连接进度圆环：底环 + 按百分比的进度弧，中间显示数值和 "%" 单位。
 * 动画进行中进度弧用 spinBarColor，停止后用 barColor。
 */
public class CircleProgressView extends View {

    private static final float MAX_VALUE = 100f;

    private int mBarColor = Color.rgb(0x00, 0xA2, 0xE9);
    private int mSpinBarColor = Color.rgb(0x00, 0xA2, 0xE9);
    private int mRimColor = Color.argb(51, 0x00, 0xA2, 0xE9);
    private int mTextColor = Color.BLACK;
    private int mUnitColor = Color.BLACK;
    private float mValue = 0f;
    /**
     * Last animator started by setValueAnimated. It stays set after it ends, which is why onDraw
     * asks isRunning and does not just test for null.
     */
    private ValueAnimator mAnimator;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    public void setBarColor(int color) {
        mBarColor = color;
        invalidate();
    }

    public void setSpinBarColor(int color) {
        mSpinBarColor = color;
        invalidate();
    }

    public void setRimColor(int color) {
        mRimColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setUnitColor(int color) {
        mUnitColor = color;
        invalidate();
    }

    public float getValue() {
        return mValue;
    }

    /**
     * 直接设置数值（0~100），会停止正在进行的动画
     */
    public void setValue(float value) {
        if (mAnimator != null) {
            // Cancel first so that a later animation frame cannot overwrite the value set below.
            mAnimator.cancel();
        }
        mValue = clamp(value);
        invalidate();
    }

    /**
     * 从当前值动画过渡到 value，历时 durationMs 毫秒
     */
    public void setValueAnimated(float value, long durationMs) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current mValue, so a call made mid-animation continues from where the
        // old one was cancelled. For example, 40 heading to 100, cut off at 70 and re-aimed at 20,
        // runs from 70 to 20.
        mAnimator = ValueAnimator.ofFloat(mValue, clamp(value));
        mAnimator.setDuration(durationMs);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Needed because the last update frame is drawn while the animator still counts as
        // running. This extra redraw repaints the arc once isRunning is false.
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                invalidate(); // 结束后换回 barColor
            }
        });
        mAnimator.start();
    }

    /**
     * Keeps values within 0 to 100, so -5 becomes 0 and 130 becomes 100, and the sweep below never
     * passes a full turn.
     */
    private static float clamp(float value) {
        return Math.max(0f, Math.min(MAX_VALUE, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // Zero before the first layout, or when padding uses all the space; drawing then would
        // give a zero or negative radius.
        if (size <= 0) {
            return;
        }
        // The stroke is a twelfth of the smaller side, and the radius takes off one stroke so the
        // stroke, centred on the circle line, just reaches the content edge. A 240 px square gives
        // a stroke of 20, a radius of 110 and an oval from 10 to 230.
        float stroke = size / 12f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float r = (size - stroke) / 2f;
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        mArcPaint.setStrokeWidth(stroke);

        // 底环
        mArcPaint.setColor(mRimColor);
        canvas.drawArc(mOval, 0f, 360f, false, mArcPaint);
        // 进度弧，从顶部顺时针
        if (mValue > 0f) {
            // Decided on each frame, so the colour changes back only when a redraw follows the end
            // of the animation.
            boolean running = mAnimator != null && mAnimator.isRunning();
            mArcPaint.setColor(running ? mSpinBarColor : mBarColor);
            // The sweep is proportional: a value of 25 gives 90 degrees, from -90 (the top) to 0
            // (three o'clock).
            canvas.drawArc(mOval, -90f, 360f * mValue / MAX_VALUE, false, mArcPaint);
        }

        // 中间的数值和单位
        String text = String.valueOf(Math.round(mValue));
        String unit = "%";
        mTextPaint.setTextSize(size / 4f);
        float textWidth = mTextPaint.measureText(text);
        // Centres the number's ascent-to-descent box on cy. The unit reuses this baseline, so both
        // sit on one line.
        float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        float unitSize = size / 8f;
        mTextPaint.setTextSize(unitSize);
        float unitWidth = mTextPaint.measureText(unit);
        // The left edge that centres the number and the unit together. Each width is measured at
        // its own size: a quarter of size for the number and an eighth for the unit.
        float start = cx - (textWidth + unitWidth) / 2f;

        // Puts back the number's size, which was changed above to measure the unit.
        mTextPaint.setTextSize(size / 4f);
        mTextPaint.setColor(mTextColor);
        canvas.drawText(text, start, baseline, mTextPaint);
        mTextPaint.setTextSize(unitSize);
        mTextPaint.setColor(mUnitColor);
        canvas.drawText(unit, start + textWidth, baseline, mTextPaint);
    }
}
