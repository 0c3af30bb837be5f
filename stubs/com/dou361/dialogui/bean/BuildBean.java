// Stand-in for DialogUI (com.dou361.dialogui), which the registry does not serve: a built dialog
// that is shown on demand.
package com.dou361.dialogui.bean;

import android.app.Dialog;

public class BuildBean {

    public Dialog dialog;

    public BuildBean(Dialog dialog) {
        this.dialog = dialog;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
