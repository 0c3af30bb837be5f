// Stand-in for SmartRefreshLayout 1.1's ClassicsHeader (com.scwang.smartrefresh.layout.header), which
// the registry does not serve. SmartRefreshLayout's spinner shows the refresh, so this header only
// marks its place in a layout and draws nothing.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ClassicsHeader extends View {

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
