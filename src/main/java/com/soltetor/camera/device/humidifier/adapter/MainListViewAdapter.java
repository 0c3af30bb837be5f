/*
 * Shows a list of HaoHan entries, one row per entry, with the entry's name and the first character
 * of its pinyin. Rows are inflated from item_brand_listview once and then reused: the ViewHolder
 * stored in the row's tag saves repeated view lookups. The row count follows the size of the list
 * passed in.
 */
package com.soltetor.camera.device.humidifier.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.humidifier.bean.HaoHan;

import java.util.List;

public class MainListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * The adapter keeps this reference and does not copy the list, so it shows whatever the list
     * holds when the ListView next asks for rows.
     */
    private List<HaoHan> hhList;
    private HaoHan lasthh ;

    public MainListViewAdapter(Context context, List<HaoHan> hhList) {
        super();
        this.context = context;
        this.hhList = hhList;
    }

    @Override
    public int getCount() {
        return hhList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_brand_listview, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvPY = (TextView) convertView.findViewById(R.id.tv_py);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HaoHan hh = hhList.get(position);
        if (position > 0) {
            lasthh = hhList.get(position - 1);
        }
        if (lasthh != null) {
            hh.pinyin.charAt(0);
            lasthh.pinyin.charAt(0);
        }
        holder.tvPY.setText("" + hh.pinyin.charAt(0));
        holder.tvName.setText(hh.name);

        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvPY;
    }
}
