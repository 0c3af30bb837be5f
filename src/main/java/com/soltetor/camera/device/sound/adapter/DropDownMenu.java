package com.soltetor.camera.device.sound.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A pick list that drops down under an anchor view: the given list layout (a ListView showing the
 * adapter) over the rest of the screen, dimmed when the shadow is on. Picking a row marks it in the
 * adapter, shows its showName value in the title and reports its selectName value; tapping outside
 * the list closes it.
 */
public class DropDownMenu {

    /**
     * Callbacks from one opening of the menu. Every call goes to the single listener given at
     * creation.
     */
    public interface OnListCkickListence {
        /** The list is opening with this adapter and list layout. */
        void changeSelectPanel(Madapter adapter, View view);

        /** code: the picked row's selectName value; type as given to showSelectList. */
        void search(String code, String type, int position);
    }

    /**
     * Black at alpha 0x88, about 53% opaque (136 of 255). It is used only when showShadow is on.
     */
    private static final int SHADOW_COLOR = 0x88000000;
    private final OnListCkickListence listener;
    private boolean showShadow;
    private String showName;
    private String selectName;
    private PopupWindow popupWindow;

    private DropDownMenu(OnListCkickListence listener) {
        this.listener = listener;
    }

    /**
     * The activity is not kept. Each call builds a separate menu, so no state is shared between
     * menus.
     */
    public static DropDownMenu getInstance(Activity activity, OnListCkickListence listener) {
        return new DropDownMenu(listener);
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
    }

    /** The adapter key whose value titles the picked row. */
    public void setShowName(String showName) {
        this.showName = showName;
    }

    /** The adapter key whose value search() reports. */
    public void setSelectName(String selectName) {
        this.selectName = selectName;
    }

    /**
     * listView is the list layout (pup_selectlist, a ListView); listItem is the row layout
     * the adapter inflates, measured for nothing here. multiple is not used: one row is picked.
     */
    public void showSelectList(Activity context, int screenWidth, int screenHeight, final Madapter adapter,
                               View listView, View listItem, View anchor, final TextView title,
                               final String type, boolean multiple) {
        // A second call while the list is open closes it and shows nothing, so one trigger both
        // opens and closes the menu.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        ListView list = (ListView) listView;
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                if (title != null && showName != null) {
                    title.setText(adapter.getShowKey(position, showName));
                }
                // Dismissing first runs onDismiss, which deselects the title, before the listener
                // reacts to the pick.
                popupWindow.dismiss();
                listener.search(adapter.getShowKey(position, selectName), type, position);
            }
        });
        // A view can have only one parent. The list layout is reused on every opening, so it must
        // leave the last panel or addView throws IllegalStateException.
        if (listView.getParent() != null) {
            ((ViewGroup) listView.getParent()).removeView(listView);
        }
        FrameLayout panel = new FrameLayout(context);
        panel.setBackgroundColor(showShadow ? SHADOW_COLOR : 0);
        panel.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The panel fills the popup below the anchor. Taps that land outside the list rows fall
        // through to it and close the menu.
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The popup runs from the anchor's bottom edge to the screen bottom. For example, screen
        // height 1920, anchor top 300 and anchor height 100 give 1520. An anchor lower than the
        // screen height gives 0, not a negative value.
        int height = Math.max(0, screenHeight - location[1] - anchor.getHeight());
        popupWindow = new PopupWindow(panel, screenWidth, height, true);
        // With a background set, outside touches and Back dismiss the popup on older Android
        // versions too.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (title != null) {
                    title.setSelected(false);
                }
            }
        });
        if (title != null) {
            // The title stays selected while the list is open. onDismiss clears it, whichever way
            // the popup closes.
            title.setSelected(true);
        }
        listener.changeSelectPanel(adapter, listView);
        popupWindow.showAsDropDown(anchor);
    }
}
