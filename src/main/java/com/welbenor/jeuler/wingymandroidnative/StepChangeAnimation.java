/*
 * Slides a view off to one side while fading it out during the first half of the animation. It
 * then snaps the view back and fades it in during the second half, calling an optional callback
 * when it switches.
 */
package com.welbenor.jeuler.wingymandroidnative;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class StepChangeAnimation extends Animation
{
    enum States
    {
        Disappear, ResetPos, Appear
    }

    public interface OnAppearCallback
    {
        void start();
    }

    View mAnimate;
    States mCurrentState;
    float mTargetX;
    OnAppearCallback mOnAppearCallback = null;

    public StepChangeAnimation( View view_to_animate, float dir )
    {
        mAnimate = view_to_animate;
        // The sign of dir picks the side. Moving left, a view with left 20 and width 100 gets a
        // target of -120.
        if ( dir < 0f )
            mTargetX = -mAnimate.getLeft() - mAnimate.getMeasuredWidth();
        else
            mTargetX = mAnimate.getRight() + mAnimate.getMeasuredWidth();
        mCurrentState = States.Disappear;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        switch ( mCurrentState )
        {
            case Disappear:
                // Doubling the time finishes the slide by time 0.5. At 0.25 the view is halfway
                // there with alpha 0.5.
                mAnimate.setTranslationX( mTargetX * interpolatedTime * 2f );
                mAnimate.setAlpha( 1.0f - interpolatedTime * 2.0f );
                // The switch happens on the first frame at or after 0.5.
                if ( interpolatedTime >= 0.5f )
                {
                    mAnimate.setAlpha(0f);
                    mCurrentState = States.ResetPos;
                }
            break;
            case ResetPos:
                mAnimate.setTranslationX(0.0f);
                mCurrentState = States.Appear;
                if ( mOnAppearCallback != null )
                    mOnAppearCallback.start();
                // falls through to start fading in right away
            case Appear:
                // Maps time 0.5 to 1 onto alpha 0 to 1, so 0.75 gives alpha 0.5.
                float normalized_time = (interpolatedTime - 0.5f) * 2f;
                if ( normalized_time < 1f )
                    mAnimate.setAlpha( normalized_time );
                else
                    mAnimate.setAlpha(1f);
            break;
        }
    }

    @Override
    public boolean willChangeBounds()
    {
        return true;
    }

    @Override
    public boolean willChangeTransformationMatrix()
    {
        return true;
    }

    /**
     * Must be set before the halfway point to be called.
     */
    public void setOnAppearCallback( OnAppearCallback callback )
    {
        mOnAppearCallback = callback;
    }
}
