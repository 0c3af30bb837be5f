/*
 * Abstract BaseAdapter adding four operations: exposing the item list, a display key per position,
 * and selection state.
 */
package com.soltetor.camera.device.sound.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter基类
 */
public abstract class Madapter extends BaseAdapter {
    public abstract List<?> getItems();

    public abstract String getShowKey(int no, String name);

    public abstract void setSelectImage(int selected);

    public abstract void setSelectedPosition(int selected);
}
