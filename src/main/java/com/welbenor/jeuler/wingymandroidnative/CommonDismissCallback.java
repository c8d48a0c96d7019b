package com.welbenor.jeuler.wingymandroidnative;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.welbenor.Interfaces.EditAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

/**
 * Hands each swiped-away row to its adapter's DeleteItem. Positions arrive in reverse order, so
 * deleting one does not shift the ones still to come.
 */
public class CommonDismissCallback implements OnDismissCallback {

    private EditAdapter mAdapter;

    public CommonDismissCallback(EditAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onDismiss(@NonNull ViewGroup listView, @NonNull int[] reverseSortedPositions) {
        for (int position : reverseSortedPositions)
            mAdapter.DeleteItem(position);
    }
}
