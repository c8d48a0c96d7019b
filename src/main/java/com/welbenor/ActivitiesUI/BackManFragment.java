package com.welbenor.ActivitiesUI;

import com.welbenor.wingym.R;

/**
 * Muscle groups of the back of the body, working as the front ones do.
 */
public class BackManFragment extends FrontManFragment {

    @Override
    protected int GetLayoutId() {
        return R.layout.fragment_back_man;
    }
}
