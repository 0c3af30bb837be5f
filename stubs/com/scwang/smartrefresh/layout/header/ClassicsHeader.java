// Stand-in for SmartRefreshLayout 1.1's ClassicsHeader (com.scwang.smartrefresh.layout.header), which
// the registry does not serve. Only its type is used (a field RemoteVideoFragment declares); no
// layout holds one, SmartRefreshLayout's spinner shows the refresh.
package com.scwang.smartrefresh.layout.header;

public class ClassicsHeader {
}
