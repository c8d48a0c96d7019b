/*
 * Inflates the neck warm-up layout and lets one button start and stop a looping four-frame
 * animation in its image view. Each click calls ShowAnimation. It either stops the running
 * animation or builds a fresh one through CreateAnimation, then sets the button label to the
 * action the next click will perform.
 */
package com.welbenor.ActivitiesUI;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.welbenor.wingym.R;

public class WarmupNeckFragment extends Fragment {
    private Button btn;
    private ImageView mImgView;
    private AnimationDrawable mAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the Layout
        View view = inflater.inflate(R.layout.fragment_neck_warm_up, container, false);

        // The button and image view are kept in fields because ShowAnimation and CreateAnimation
        // use them after onCreateView returns.
        btn = (Button)view.findViewById(R.id.warmup_neck_button);
        mImgView = (ImageView) view.findViewById(R.id.warm_neck_image);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WarmupNeckFragment.this.ShowAnimation(v);
            }
        });

        return view;
    }



    public void ShowAnimation(View v) {
        // The null check covers the first click, when no animation has been built yet, so that
        // click always goes to the start branch.
        if ((mAnimation!=null)&&(mAnimation.isRunning())){
            btn.setText(R.string.ShowAnimation);
            mAnimation.stop();
        } else {
            // A new AnimationDrawable is built on every start, so a restart begins again from the
            // first frame.
            CreateAnimation();
            mAnimation.start();
            btn.setText(R.string.Stop);
        }
    }

    private void CreateAnimation() {
        // open bitmaps
        mAnimation = new AnimationDrawable();

        // Each frame lasts 500 ms, so one pass over the four frames takes 2000 ms, and with
        // one-shot off it repeats until stop is called.
        mAnimation.addFrame(getResources().getDrawable(R.drawable.warmup01), 500);
        mAnimation.addFrame(getResources().getDrawable(R.drawable.warmup02), 500);
        mAnimation.addFrame(getResources().getDrawable(R.drawable.warmup03), 500);
        mAnimation.addFrame(getResources().getDrawable(R.drawable.warmup04), 500);
        mAnimation.setOneShot(false);
        mImgView.setImageDrawable(mAnimation);
    }

}
