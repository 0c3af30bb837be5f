package com.soltetor.camera.device.humidifier.bean;

/**
 * Appliance brands a remote can be set up for. Names are in Chinese: the A-Z index is built from
 * their pinyin.
 */
public class Cheeses {

    /**
     * The order here is not the display order, because HaoHan sorts the entries by pinyin.
     */
    public static final String[] NAMES = {
            "美的", "格力", "海尔", "奥克斯", "志高", "长虹", "海信", "松下", "大金", "三菱",
            "飞利浦", "小米", "亚都", "艾美特", "格兰仕", "美菱", "科龙", "夏普", "东芝", "日立",
            "荣事达", "康佳", "创维", "惠而浦", "伊莱克斯", "先锋", "德龙", "戴森", "华凌", "新科"
    };
}
