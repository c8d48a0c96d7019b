/*
 * Draws a two-thumb range selector and turns touches into a selected sub-range of long values.
 * Thumb positions are kept as fractions of the range. ValueOf turns them into longs, and ScreenX
 * and Normalized convert them to and from pixels inset by the thumb radius. A touch down picks a
 * thumb, each move passes through Drag, which keeps the thumbs from crossing, and the up drags
 * once more and notifies the listener. setRangeValues resets the selection to the full range.
 */
package com.welbenor.jeuler.wingymandroidnative.RangeSeekBarImpl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a sub-range of a range of long values. A dragged thumb stays
 * within the range and never passes the other thumb.
 */
public class RangeSeekBar extends View {

    /**
     * Receives the selected min and max when a drag ends, and during it too when
     * notify-while-dragging is on.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, T minValue, T maxValue);
    }

    /**
     * Draw the range's own bounds at the bar's ends, and the selected values above the thumbs.
     */
    public boolean mShowLabels = true;
    public boolean mShowTextAboveThumbs = true;

    private long mAbsoluteMinValue = 0;
    private long mAbsoluteMaxValue = 100;
    // Thumb positions as fractions of the range, 0 at its minimum and 1 at its maximum.
    private double mNormalizedMinValue = 0;
    private double mNormalizedMaxValue = 1;
    private boolean mNotifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<Long> mListener;
    // The thumb being dragged: true for the min thumb, false for the max thumb, null for none.
    private Boolean mPressedMinThumb;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius in pixels, 12 dp; it is also the inset at each end of the track, so thumbs at 0
     * and 1 stay fully visible.
     */
    private final float mThumbRadius;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mThumbRadius = 12 * density;
        mPaint.setTextSize(12 * density);
    }

    /**
     * The selection becomes the whole range.
     */
    public void setRangeValues(long min_value, long max_value) {
        mAbsoluteMinValue = min_value;
        mAbsoluteMaxValue = max_value;
        mNormalizedMinValue = 0;
        mNormalizedMaxValue = 1;
        invalidate();
    }

    public long getSelectedMinValue() {
        return ValueOf(mNormalizedMinValue);
    }

    public long getSelectedMaxValue() {
        return ValueOf(mNormalizedMaxValue);
    }

    public void setNotifyWhileDragging(boolean notify_while_dragging) {
        mNotifyWhileDragging = notify_while_dragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<Long> listener) {
        mListener = listener;
    }

    private long ValueOf(double normalized) {
        // E.g. range 10..20 and fraction 0.26 gives round(12.6) = 13.
        return Math.round(mAbsoluteMinValue + normalized * (mAbsoluteMaxValue - mAbsoluteMinValue));
    }

    private float ScreenX(double normalized) {
        // E.g. width 200 px and radius 12 px: fraction 0 maps to x 12, 1 to x 188, and 0.5 to 12 +
        // 0.5 × 176 = 100.
        return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
    }

    private double Normalized(float screen_x) {
        float width = getWidth() - 2 * mThumbRadius;
        // A view not yet laid out, or narrower than both thumbs, has no track, so every touch maps
        // to 0 instead of dividing by zero or a negative width.
        if (width <= 0)
            return 0;
        // Clamped to 0..1, so a finger past either end pins the thumb there.
        return Math.min(1, Math.max(0, (screen_x - mThumbRadius) / width));
    }

    private void NotifyListener() {
        if (mListener != null)
            mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; from a point left of two thumbs that touch, the min one.
                float to_min = Math.abs(x - ScreenX(mNormalizedMinValue));
                float to_max = Math.abs(x - ScreenX(mNormalizedMaxValue));
                // E.g. with both thumbs at x 100, a touch at 90 ties and lies left, so the min
                // thumb is taken, while a touch at 110 takes the max thumb.
                mPressedMinThumb = to_min < to_max || (to_min == to_max && x < ScreenX(mNormalizedMinValue));
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPressedMinThumb != null) {
                    Drag(x);
                    if (mNotifyWhileDragging)
                        NotifyListener();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPressedMinThumb != null) {
                    Drag(x);
                    // The listener always hears the final values on release, even with
                    // notify-while-dragging off.
                    NotifyListener();
                }
                mPressedMinThumb = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture leaves the thumb where the last move put it and sends no
                // notification.
                mPressedMinThumb = null;
                break;
        }
        invalidate();
        return true;
    }

    private void Drag(float screen_x) {
        double value = Normalized(screen_x);
        // Callers check mPressedMinThumb for null first, since unboxing null would throw; the min
        // thumb is capped at the max thumb and the max floored at the min, so they can meet but
        // not cross.
        if (mPressedMinThumb)
            mNormalizedMinValue = Math.min(value, mNormalizedMaxValue);
        else
            mNormalizedMaxValue = Math.max(value, mNormalizedMinValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for a thumb plus two text lines: the bound labels and the values above the thumbs.
        int height = (int) (2 * mThumbRadius + 2 * mPaint.getTextSize());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center_y = getHeight() - mThumbRadius;
        float min_x = ScreenX(mNormalizedMinValue);
        float max_x = ScreenX(mNormalizedMaxValue);

        mPaint.setStrokeWidth(mThumbRadius / 3);
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(mThumbRadius, center_y, getWidth() - mThumbRadius, center_y, mPaint);
        mPaint.setColor(Color.RED);
        canvas.drawLine(min_x, center_y, max_x, center_y, mPaint);

        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(min_x, center_y, mThumbRadius, mPaint);
        canvas.drawCircle(max_x, center_y, mThumbRadius, mPaint);

        // Bound labels sit half a text line above the thumbs, and the thumb values one more line
        // above them.
        float text_y = center_y - mThumbRadius - mPaint.getTextSize() / 2;
        if (mShowLabels) {
            canvas.drawText(String.valueOf(mAbsoluteMinValue), 0, text_y, mPaint);
            canvas.drawText(String.valueOf(mAbsoluteMaxValue), getWidth() / 2, text_y, mPaint);
        }
        if (mShowTextAboveThumbs) {
            canvas.drawText(String.valueOf(getSelectedMinValue()), min_x, text_y - mPaint.getTextSize(), mPaint);
            canvas.drawText(String.valueOf(getSelectedMaxValue()), max_x, text_y - mPaint.getTextSize(), mPaint);
        }
    }
}
