// Stand-in for DialogUI (com.dou361.dialogui), which the registry does not serve: a sheet entry.
package com.dou361.dialogui.bean;

public class TieBean {

    private String title;

    public TieBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
