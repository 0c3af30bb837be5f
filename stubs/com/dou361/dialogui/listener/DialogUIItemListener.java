// Stand-in for DialogUI (com.dou361.dialogui), which the registry does not serve: sheet callbacks.
package com.dou361.dialogui.listener;

public abstract class DialogUIItemListener {

    public abstract void onItemClick(CharSequence text, int position);

    public void onBottomBtnClick() {
    }
}
