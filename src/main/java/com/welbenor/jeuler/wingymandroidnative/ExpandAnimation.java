/*
 * Grows a view from one pixel to its measured height, then gives it WRAP_CONTENT; the duration
 * scales with the height.
 */
package com.welbenor.jeuler.wingymandroidnative;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandAnimation extends Animation {

    View mAnimate;
    int  mTargetHeight;

    public ExpandAnimation(View view_to_animate)
    {
        mAnimate = view_to_animate;
        mAnimate.setVisibility(View.VISIBLE);
        // measure(0, 0) passes UNSPECIFIED specs, so the height is what the content asks for, with
        // no parent limit.
        mAnimate.measure(0, 0);
        mTargetHeight = mAnimate.getMeasuredHeight();
        mAnimate.getLayoutParams().height = 1;

        // One millisecond per density-independent pixel: 300 px at density 2 gives 150 ms.
        setDuration((int)(mTargetHeight / mAnimate.getContext().getResources().getDisplayMetrics().density));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // WRAP_CONTENT at the end lets later content changes resize the view.
        mAnimate.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT:
                (int) (mTargetHeight * interpolatedTime);
        mAnimate.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
