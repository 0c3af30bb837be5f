/*
 * Callback reporting a PTZ command outcome with handle, type, OSD, preset, track state and path
 * index.
 */
package com.belvetec.engine;

public interface PTZCommandCallBack {
    void PTZCommandCallBack(int start,int handle,int type,int osd,int preset,int trackstate,int pathIndex);
}
