package com.welbenor.wingymexercises;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welbenor.wingym.R;

/**
 * The five warm-up parts, each under its title; the layout holds their fragments.
 */
public class OtherInfoWarmUp extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_info_warm_up);
    }
}
