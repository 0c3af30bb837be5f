package com.syveren.common.fragment.base;

import android.app.Fragment;
import android.view.View;

/**
 * Base of the main screen's tabs. Subclasses call initView/initData themselves; findView searches
 * the view returned by onCreateView, so it works once that has returned.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void initView();

    public abstract void initData();

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // getView() is null before onCreateView returns and after the view is destroyed, and this
        // then throws NullPointerException.
        return (T) getView().findViewById(id);
    }
}
