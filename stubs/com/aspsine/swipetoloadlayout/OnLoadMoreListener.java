// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout), which the registry does not serve.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
