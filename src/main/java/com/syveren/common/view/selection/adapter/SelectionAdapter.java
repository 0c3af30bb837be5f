/*
 * Binds a caller-owned list of SelectionTemplate rows to a RecyclerView. Each row's type is used
 * as its view type, so holders are reused only between rows of the same look. onCreateViewHolder
 * builds the bare view for a type, and onBindViewHolder fills it from the row and wires its
 * clicks. Taps go to the item listener, which can be set after construction; switch flips go to
 * the listener fixed at construction. The list is kept as passed, so changes to it need the
 * matching RecyclerView notify calls.
 */
package com.syveren.common.view.selection.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveren.common.R;
import com.syveren.common.view.SwitchButton;
import com.syveren.common.view.selection.model.SelectionTemplate;

import java.util.List;

/**
 * Shows a list of SelectionTemplate rows in their order, lines and gaps included. A tap on a
 * clickable row reaches the item click listener as (null, row view, position in the list, row id);
 * a switch row reports its new state to the SwitchChangeListener.
 */
public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.Holder> {

    public interface SwitchChangeListener {
        void onSwitchChange(SelectionTemplate template, boolean isChecked);
    }

    private final LayoutInflater inflater;
    /**
     * Read on every count and every bind; the adapter never changes it.
     */
    private final List<SelectionTemplate> items;
    /**
     * Null when the two-argument constructor is used; switch changes are then dropped.
     */
    private final SwitchChangeListener switchChangeListener;
    /**
     * Read when a tap happens, so it can be set or replaced after rows are already bound.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    public SelectionAdapter(Context context, List<SelectionTemplate> items) {
        this(context, items, null);
    }

    public SelectionAdapter(Context context, List<SelectionTemplate> items, SwitchChangeListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.switchChangeListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // TYPE_QR gets its own view type, even though it is built from the same item layout as
        // TYPE_NORMAL.
        return items.get(position).getType();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case SelectionTemplate.TYPE_CUSTOM:
                // A custom row gets an empty full-width frame. The row's own view is only put in
                // at bind time, because one holder can serve different custom rows.
                FrameLayout frame = new FrameLayout(parent.getContext());
                frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new Holder(frame);
            case SelectionTemplate.TYPE_LINE:
                return new Holder(inflater.inflate(R.layout.common_selection_line, parent, false));
            case SelectionTemplate.TYPE_SEPARATOR:
                return new Holder(inflater.inflate(R.layout.common_selection_separator, parent, false));
            case SelectionTemplate.TYPE_SWITCH:
                return new Holder(inflater.inflate(R.layout.common_selection_switch, parent, false));
            // TYPE_NORMAL, TYPE_QR and any unknown type all share the item layout.
            default:
                return new Holder(inflater.inflate(R.layout.common_selection_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final SelectionTemplate item = items.get(position);
        switch (item.getType()) {
            case SelectionTemplate.TYPE_CUSTOM:
                ViewGroup frame = (ViewGroup) holder.itemView;
                View custom = item.getCustomView();
                // Nothing is done when the view already sits in this frame. Otherwise the frame is
                // cleared and the view is detached from any earlier parent, because a view can
                // have only one parent and a recycled frame may still hold another row's view.
                if (custom.getParent() != frame) {
                    frame.removeAllViews();
                    if (custom.getParent() != null) {
                        ((ViewGroup) custom.getParent()).removeView(custom);
                    }
                    frame.addView(custom, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
            case SelectionTemplate.TYPE_LINE:
            case SelectionTemplate.TYPE_SEPARATOR:
                break;
            case SelectionTemplate.TYPE_SWITCH:
                holder.title.setText(item.getTitle());
                // The old listener is removed before setChecked, so that rebinding a recycled
                // holder does not report a change for the row it showed before.
                holder.switchButton.setOnCheckedChangeListener(null);
                // A switch row keeps its on/off state in the template's clickable flag.
                holder.switchButton.setChecked(item.isClickable());
                holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (switchChangeListener != null) {
                            switchChangeListener.onSwitchChange(item, isChecked);
                        }
                    }
                });
                break;
            default:
                holder.title.setText(item.getTitle());
                holder.value.setText(item.getValue());
                // An icon resource of 0 means the row has no icon.
                holder.icon.setVisibility(item.getIconRes() != 0 ? View.VISIBLE : View.GONE);
                if (item.getIconRes() != 0) {
                    holder.icon.setImageResource(item.getIconRes());
                }
                holder.qr.setVisibility(item.getType() == SelectionTemplate.TYPE_QR ? View.VISIBLE : View.GONE);
                // INVISIBLE keeps the arrow's space in the layout for rows that cannot be tapped.
                holder.arrow.setVisibility(item.isClickable() ? View.VISIBLE : View.INVISIBLE);
                break;
        }
        // Switch rows are never tappable as a whole, since their flag holds the switch state.
        // Lines and separators are built with the flag off.
        boolean tappable = item.isClickable() && item.getType() != SelectionTemplate.TYPE_SWITCH;
        holder.itemView.setOnClickListener(!tappable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read from the holder at tap time, because rows can move
                    // after inserts or removals; it can be -1 while the row is being removed. The
                    // parent argument is always null.
                    onItemClickListener.onItemClick(null, v, holder.getAdapterPosition(), item.getId());
                }
            }
        });
        // setOnClickListener makes the view clickable even when given null, so clickability is set
        // afterwards to match tappable.
        holder.itemView.setClickable(tappable);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView value;
        final ImageView qr;
        final ImageView arrow;
        final SwitchButton switchButton;

        /**
         * The lookups run once per holder. An id that the inflated layout lacks leaves its field
         * null, and bind only reads the fields its row type uses.
         */
        Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.common_iv_icon);
            title = (TextView) itemView.findViewById(R.id.common_tv_title);
            value = (TextView) itemView.findViewById(R.id.common_tv_value);
            qr = (ImageView) itemView.findViewById(R.id.common_iv_qr);
            arrow = (ImageView) itemView.findViewById(R.id.common_iv_arrow);
            switchButton = (SwitchButton) itemView.findViewById(R.id.common_switch);
        }
    }
}
