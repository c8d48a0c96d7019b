/*
 * Shrinks a view's layout height from its measured height toward zero, then hides it with GONE on
 * the final frame; the duration grows with that height.
 */
package com.welbenor.jeuler.wingymandroidnative;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ReduceAnimation extends Animation {
	
	int mStartHeight;
	View mAnimate;
	
	public ReduceAnimation(View view_to_animate) {
		super();
		mAnimate = view_to_animate;
		mStartHeight = mAnimate.getMeasuredHeight(); 
		// Duration in milliseconds equals the height in dp: a 300 px view at density 2 collapses
		// in 150 ms.
		setDuration((int)(mStartHeight / mAnimate.getContext().getResources().getDisplayMetrics().density));
	}
	
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mAnimate.getLayoutParams().height = (interpolatedTime == 1) 
            ? 1 
            : (int) (mStartHeight * (1 - interpolatedTime)); 
        if (interpolatedTime == 1)
        	mAnimate.setVisibility(View.GONE);
        mAnimate.requestLayout();
    }
    
    @Override
    public boolean willChangeBounds(){
    	return true;
    }

}
