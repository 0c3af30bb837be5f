package com.soltetor.camera.device.sound.bean;

/**
 * A code and a label for a DropDownMenu list row.
 */
public class Dic {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * There are no setters, so code and name are fixed once built.
     */
    public Dic(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
