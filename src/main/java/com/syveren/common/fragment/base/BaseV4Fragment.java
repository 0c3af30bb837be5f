package com.syveren.common.fragment.base;

import android.support.v4.app.Fragment;

/**
 * Base of support-library fragments; subclasses call initView/initData themselves.
 */
public abstract class BaseV4Fragment extends Fragment {

    /**
     * Unlike BaseFragment, this base offers no findView helper.
     */
    public abstract void initView();

    public abstract void initData();
}
