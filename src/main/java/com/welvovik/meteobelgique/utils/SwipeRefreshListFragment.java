/*
 * Puts the view that ListFragment builds inside a SwipeRefreshLayout created in code, which gives
 * subclasses a pull-to-refresh list. Subclasses reach the layout through getSwipeRefreshLayout to
 * set a listener or to stop the spinner.
 */
package com.welvovik.meteobelgique.utils;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ListFragment whose list sits in a SwipeRefreshLayout, so that pulling it down refreshes.
 */
public class SwipeRefreshListFragment extends ListFragment {
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super view is wrapped whole, so ListFragment can still find its list and empty views
        // by id inside it.
        View listView = super.onCreateView(inflater, container, savedInstanceState);
        swipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext());
        swipeRefreshLayout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return swipeRefreshLayout;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // Null until onCreateView has run.
        return swipeRefreshLayout;
    }
}
