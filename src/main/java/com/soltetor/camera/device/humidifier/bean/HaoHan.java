package com.soltetor.camera.device.humidifier.bean;

import com.soltetor.camera.util.PinYinUtils;

/**
 * A brand in the A-Z list: its name and the name's uppercase pinyin, by which the list sorts.
 */
public class HaoHan implements Comparable<HaoHan> {

    public String name;
    public String pinyin;

    public HaoHan(String name) {
        this.name = name;
        // The pinyin is worked out once here, so sorting converts no names. Changing name
        // afterwards leaves pinyin stale.
        this.pinyin = PinYinUtils.getPinyin(name);
    }

    @Override
    public int compareTo(HaoHan another) {
        return pinyin.compareTo(another.pinyin);
    }
}
