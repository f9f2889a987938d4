/*
 * Common base for the app's pages. It declares tranSlef for hosts to call when a page is re-shown.
 * It also funnels the Fragment save and restore callbacks into two hooks, onSaveState and
 * onRestoreState, which do nothing unless a page overrides them.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of every page. Pages keep their own fields across recreation through onSaveState and
 * onRestoreState instead of overriding the Fragment callbacks.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Called by the host when this page, already added, is shown again.
     */
    abstract void tranSlef();

    /**
     * Runs after onCreateView when the fragment is recreated from a saved state. The child
     * fragments restored by the child FragmentManager can be found by tag from here on, which they
     * cannot yet in onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation the state is null, so onRestoreState runs only on recreation.
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super runs first, so the Fragment's own state is stored before the page adds its keys to
        // the same bundle.
        super.onSaveInstanceState(outState);
        onSaveState(outState);
    }

    /**
     * Stores what the page needs after recreation.
     */
    protected void onSaveState(Bundle outState) {
    }

    /**
     * Reads back what onSaveState stored. Called only with a non-null state.
     */
    protected void onRestoreState(Bundle savedInstanceState) {
    }
}
