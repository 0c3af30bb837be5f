// Stand-in for DialogUI (com.dou361.dialogui), which the registry does not serve: a loading
// dialog and a bottom sheet of text entries, built in code.
package com.dou361.dialogui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dou361.dialogui.bean.BuildBean;
import com.dou361.dialogui.bean.TieBean;
import com.dou361.dialogui.listener.DialogUIItemListener;

import java.util.List;

/**
 * Builds the dialogs from plain views made in code rather than DialogUI's own layouts and themes;
 * nothing is shown until BuildBean.show(), and a sheet tap dismisses the dialog before the
 * listener hears of it.
 */
public class DialogUIUtils {

    /**
     * A spinner with msg beside it on a white panel (the layout every caller asks for: not
     * vertical, white background); not shown until BuildBean.show().
     */
    public static BuildBean showLoading(Context context, CharSequence msg, boolean isVertical,
                                        boolean cancelable, boolean outsideTouchable, boolean isWhiteBg) {
        // isVertical and isWhiteBg are not read, so the panel is always a horizontal row on white,
        // unlike DialogUI, which picks its loading layout from them.
        LinearLayout panel = new LinearLayout(context);
        panel.setGravity(Gravity.CENTER);
        int pad = dp(context, 16);
        panel.setPadding(pad, pad, pad, pad);
        panel.setBackgroundColor(Color.WHITE);
        panel.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.DKGRAY);
        text.setPadding(pad, 0, 0, 0);
        panel.addView(text);
        Dialog dialog = newDialog(context, panel, cancelable, outsideTouchable);
        return new BuildBean(dialog);
    }

    /**
     * A list of the entries' titles with bottomTxt under them, at gravity; a tap reports the entry
     * (or the bottom text) to listener and closes the sheet.
     */
    public static BuildBean showSheet(Context context, List<TieBean> datas, CharSequence bottomTxt, int gravity,
                                      boolean cancelable, boolean outsideTouchable, final DialogUIItemListener listener) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        final Dialog dialog = newDialog(context, panel, cancelable, outsideTouchable);
        for (int i = 0; i < datas.size(); i++) {
            final int position = i;
            final TextView item = row(context, datas.get(i).getTitle(), Color.BLACK);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onItemClick(item.getText(), position);
                }
            });
            panel.addView(item);
        }
        if (bottomTxt != null) {
            TextView bottom = row(context, bottomTxt, Color.GRAY);
            bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onBottomBtnClick();
                }
            });
            panel.addView(bottom);
        }
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return new BuildBean(dialog);
    }

    public static void dismiss(BuildBean buildBean) {
        if (buildBean != null && buildBean.dialog != null && buildBean.dialog.isShowing()) {
            buildBean.dialog.dismiss();
        }
    }

    private static Dialog newDialog(Context context, View content, boolean cancelable, boolean outsideTouchable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(outsideTouchable);
        return dialog;
    }

    private static TextView row(Context context, CharSequence text, int color) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        int pad = dp(context, 14);
        row.setPadding(pad, pad, pad, pad);
        return row;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
