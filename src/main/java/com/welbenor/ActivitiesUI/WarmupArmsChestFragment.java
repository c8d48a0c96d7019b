/*
 * Plays a looping frame animation for the arms and chest warm-up, started and stopped by one
 * button whose label follows the state. `onCreateView` finds the button and image and routes
 * clicks to `ShowAnimation`. `ShowAnimation` stops a running animation, or else has
 * `CreateAnimation` build a new drawable and then starts it. `mAnimation` is the shared state:
 * null until the first click, then the drawable built most recently.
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

public class WarmupArmsChestFragment extends Fragment {

    /**
     * Replaced by a freshly built drawable on every start, so a restart begins at the first frame.
     */
    private AnimationDrawable mAnimation;
    private Button btn;
    private ImageView mImgView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_arms_chest_warm_up, container, false);

        btn = (Button) view.findViewById(R.id.warmup_chest_button);
        mImgView = (ImageView) view.findViewById(R.id.warm_chest_image);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAnimation(v);
            }
        });

        return view;
    }

    /**
     * Decides by `isRunning`. A running animation is stopped and the button reverts to the show
     * label. Otherwise a new drawable is built and started and the button offers to stop it. `v`
     * is not used.
     */
    public void ShowAnimation(View v) {
        if (mAnimation != null && mAnimation.isRunning()) {
            btn.setText(R.string.ShowAnimation);
            mAnimation.stop();
        }
        else {
            CreateAnimation();
            mAnimation.start();
            btn.setText(R.string.Stop);
        }
    }

    /**
     * Ten frames of 500 ms give a 5-second cycle that repeats until stopped, since one-shot is
     * off. The drawable is put on the image view here, before `ShowAnimation` starts it.
     */
    private void CreateAnimation(){
        mAnimation = new AnimationDrawable();
        mAnimation.addFrame(this.getResources().getDrawable(R.drawable.warmup05), 500);
        mAnimation.addFrame(this.getResources().getDrawable(R.drawable.warmup06), 500);
        mAnimation.addFrame(this.getResources().getDrawable(R.drawable.warmup07), 500);
        mAnimation.addFrame(this.getResources().getDrawable(R.drawable.warmup08), 500);
        mAnimation.addFrame(this.getResources().getDrawable(R.drawable.warmup09), 500);
        mAnimation.addFrame(this.getResources().getDrawable(R.drawable.warmup10), 500);
        mAnimation.addFrame(this.getResources().getDrawable(R.drawable.warmup11), 500);
        mAnimation.addFrame(this.getResources().getDrawable(R.drawable.warmup12), 500);
        mAnimation.addFrame(this.getResources().getDrawable(R.drawable.warmup13), 500);
        mAnimation.addFrame(this.getResources().getDrawable(R.drawable.warmup14), 500);
        mAnimation.setOneShot(false);
        mImgView.setImageDrawable(mAnimation);
    }
}
