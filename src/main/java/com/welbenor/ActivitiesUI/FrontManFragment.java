package com.welbenor.ActivitiesUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welbenor.wingym.R;

/**
 * Muscle groups of the front of the body as buttons. Each button's tag holds its muscle group id,
 * and a click opens that group's exercise list.
 */
public class FrontManFragment extends Fragment implements View.OnClickListener {

    protected int GetLayoutId() {
        return R.layout.fragment_front_man;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(GetLayoutId(), container, false);

        ViewGroup buttons = (ViewGroup) view.findViewById(R.id.muscle_buttons);
        for (int index = 0; index < buttons.getChildCount(); index++)
            buttons.getChildAt(index).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), ExerciseListActivity.class);
        intent.putExtra("m_grp_id", (String) v.getTag());
        intent.putExtra("set_routine_id", getActivity().getIntent().getLongExtra("set_routine_id", 0L));
        startActivity(intent);
    }
}
