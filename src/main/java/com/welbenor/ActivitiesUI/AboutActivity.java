/*
 * Shows the about screen and fills its version text with the build's version name, formatted
 * through the AboutVersion string resource.
 */
package com.welbenor.ActivitiesUI;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.welbenor.jeuler.wingymandroidnative.BuildConfig;
import com.welbenor.wingym.R;

/**
 * The app's name, its version and what it does.
 */
public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find the version view below.
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.AboutVersion, BuildConfig.VERSION_NAME));
    }
}
