package com.welbenor.jeuler.wingymandroidnative;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import com.welbenor.DataBase.Routine;

/**
 * Colours a routine name field red while another routine already has the typed name, and in the
 * default colour otherwise. The routine being edited is left out of the check.
 */
public class RoutineNameChecker implements TextWatcher {

    private int mDefaultColour;
    private long mRoutineId;

    public RoutineNameChecker(int default_colour, long routine_id) {
        mDefaultColour = default_colour;
        mRoutineId = routine_id;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class))
            s.removeSpan(span);
        int colour = Routine.HasName(s.toString().trim(), mRoutineId) ? Color.RED : mDefaultColour;
        s.setSpan(new ForegroundColorSpan(colour), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
}
