/*
 * Backs a list of Dic entries, each row showing an entry's name and code, with a check icon only
 * on the row whose index matches the stored selection. The caller supplies the list through
 * setItems and marks a row through setSelectedPosition. getView reads both each time a row is
 * drawn, reusing inflated rows through a ViewHolder kept in the row's tag.
 */
package com.soltetor.camera.device.sound.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.bean.Dic;

import java.util.List;

public class SearchAdapter extends Madapter {


    private List<Dic> items;

    /**
     * -1 matches no row index, so every row hides its check icon until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;
    private Context context;

    private LayoutInflater inflater;


    public SearchAdapter(Context context) {

        this.context = context;

        this.inflater = LayoutInflater.from(context);

    }


    @Override
    public List<Dic> getItems() {
        return this.items;
    }

    @Override
    public String getShowKey(int position, String titleKey) {
        // The key "name" selects the entry's name; any other key, such as "code", falls through to
        // the code.
        if (titleKey.equals("name")){
            return  items.get(position).getName();
        }else {
            return  items.get(position).getCode();
        }
    }

    @Override
    public void setSelectImage(int positions) {

    }

    @Override
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setItems(List<Dic> items) {
        this.items = items;

    }

    /**
     * Reads items directly, so setItems must run before the list asks for rows.
     */
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    class ViewHolder {
        TextView name;
        TextView code;
        LinearLayout employeesquery;
        ImageView iconCheck;

    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are cached in its tag; later reuses then skip findViewById.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            convertView = inflater.inflate(
                    R.layout.item_listview, parent, false);

            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.code = convertView.findViewById(R.id.code);

            viewHolder.iconCheck=convertView.findViewById(R.id.icon_check);

            viewHolder.employeesquery = convertView.findViewById(R.id.employeesquery);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches are needed because a recycled row may still show the icon from the
        // position it last held.
        if (this.selectedPosition == position) {
            viewHolder.iconCheck.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconCheck.setVisibility(View.GONE);
        }

        viewHolder.name.setText(items.get(position).getName());

        viewHolder.code.setText(items.get(position).getCode());

        return convertView;
    }

}
