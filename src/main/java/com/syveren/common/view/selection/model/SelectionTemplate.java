package com.syveren.common.view.selection.model;

import android.view.View;

/**
 * One row of a SelectionAdapter list. id is the caller's tag for the row; type picks the look:
 * TYPE_NORMAL (title, optional icon and value, an arrow when clickable), TYPE_QR (title and a QR
 * mark), TYPE_SWITCH (title and a switch), a custom view, a divider line or a group gap.
 */
public class SelectionTemplate {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SWITCH = 2;
    public static final int TYPE_CUSTOM = 3;
    public static final int TYPE_LINE = 4;
    public static final int TYPE_SEPARATOR = 5;
    public static final int TYPE_QR = 10;

    private final int type;
    private final int id;
    private String title;
    private String value;
    private int iconRes;
    /**
     * Starts true: a row is tappable unless a constructor or factory says otherwise.
     */
    private boolean clickable = true;
    private View customView;

    private SelectionTemplate(int type, int id) {
        this.type = type;
        this.id = id;
    }

    /**
     * customView must not be null, because the adapter reads its parent on bind.
     */
    public SelectionTemplate(int id, View customView) {
        this(TYPE_CUSTOM, id);
        this.customView = customView;
    }

    /**
     * Argument order matters: (id, title, iconRes) here, (type, id, title, ...) in other
     * constructors.
     */
    public SelectionTemplate(int id, String title, int iconRes) {
        this(TYPE_NORMAL, id, title, iconRes);
    }

    public SelectionTemplate(int type, int id, String title) {
        this(type, id, title, null, true);
    }

    public SelectionTemplate(int type, int id, String title, String value) {
        this(type, id, title, value, true);
    }

    public SelectionTemplate(int id, String title, String value, boolean clickable) {
        this(TYPE_NORMAL, id, title, value, clickable);
    }

    /**
     * Leaves value null and clickable true.
     */
    public SelectionTemplate(int type, int id, String title, int iconRes) {
        this(type, id, title, null, true);
        this.iconRes = iconRes;
    }

    /**
     * For a TYPE_SWITCH row the flag is the switch's state (the row itself is then not tapped);
     * for the others it tells whether the row can be tapped.
     */
    public SelectionTemplate(int type, int id, String title, String value, boolean clickable) {
        this(type, id);
        this.title = title;
        this.value = value;
        this.clickable = clickable;
    }

    /** A thin divider between rows. */
    public static SelectionTemplate addLine() {
        // id -1 and not clickable, so the adapter attaches no tap to lines.
        SelectionTemplate line = new SelectionTemplate(TYPE_LINE, -1);
        line.clickable = false;
        return line;
    }

    /** A gap between groups of rows. */
    public static SelectionTemplate makeSeperator() {
        // Like lines: id -1 and never tapped.
        SelectionTemplate gap = new SelectionTemplate(TYPE_SEPARATOR, -1);
        gap.clickable = false;
        return gap;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isClickable() {
        return clickable;
    }

    public View getCustomView() {
        return customView;
    }
}
