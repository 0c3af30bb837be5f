/*
 * Lists brands for a remote control and lets the user jump through the list with a letter index
 * bar. initView builds HaoHan entries from Cheeses.NAMES, sorts them, and binds them to a ListView
 * through MainListViewAdapter. Touching a letter shows it in a hint view and scrolls to the first
 * entry whose pinyin starts with that letter; releasing hides the hint. Tapping a row opens the
 * confirmation screen.
 */
package com.soltetor.camera.device.humidifier.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.humidifier.adapter.MainListViewAdapter;
import com.soltetor.camera.device.humidifier.bean.Cheeses;
import com.soltetor.camera.device.humidifier.bean.HaoHan;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.soltetor.camera.view.QuickIndexBar;
import com.syveren.common.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HumidifierTeleControllerSelectBrandActivity extends BaseActivity {
    /**
     * Holds the sorted entries; list positions in the ListView and the letter search both index
     * into this same list.
     */
    private List<HaoHan> hhList = new ArrayList<HaoHan>();   // 数据

    private ListView listView;

    private TextView tvHint;

    private QuickIndexBar quickIndexBar;

    private MainListViewAdapter mainListViewAdapter;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_humidifier_tele_controller_select_brand);
        initView();
    }

    @Override
    public void initData() {

    }

    /**
     * Appends without clearing, so each call adds another full copy of the names; Collections.sort
     * needs HaoHan to be Comparable and fixes the order the index search relies on.
     */
    private void initHHListData() {
        //根据名称初始化列表数据
        for (int i = 0; i < Cheeses.NAMES.length; i++) {
            HaoHan hh = new HaoHan(Cheeses.NAMES[i]);
            hhList.add(hh);
        }
        Collections.sort(hhList);  // 排序
    }

    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, HumidifierTeleControllerSelectBrandActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_select_brand);
        tvHint = (TextView) findView(R.id.tv_hint);
        // Saved before the adapter is built because the adapter takes this context.
        context = this;
        listView = (ListView) findView(R.id.listview);
        quickIndexBar = (QuickIndexBar) findView(R.id.quickindexbar);

        initHHListData();
        mainListViewAdapter = new MainListViewAdapter(context, hhList);
        listView.setAdapter(mainListViewAdapter);

        listView.setOnItemClickListener(onItemClickListener);

        // 设置字母导航的触摸监听
        quickIndexBar.setOnLetterChangeListener(new QuickIndexBar.OnLetterChangeListen() {
            @Override
            public void onLetterChange(String word) {
                //功能2:显示字母
                tvHint.setVisibility(View.VISIBLE);
                tvHint.setText(word);
                //功能3:listview做出响应 有则直接跳，没则...
                for (int i = 0; i < hhList.size(); i++) {
                    // charAt(0) requires every entry's pinyin to be non-empty, otherwise this
                    // throws. Example: with pinyins "an", "bo", "bu" and word "B", index 1 is the
                    // first match and becomes the selection, if pinyin is stored in the same
                    // letter case as the bar's letters.
                    String firstWord = hhList.get(i).pinyin.charAt(0) + "";
                    if (firstWord.equals(word)) {
                        listView.setSelection(i);
                        // Stops at the first match so the list jumps to the start of that letter's
                        // run; if no entry matches, the selection stays where it was.
                        break;
                    }
                }
            }

            @Override
            @SuppressLint("ResourceType")
            public void onResert() {
                tvHint.setVisibility(View.GONE);
                // Resource id 0 removes the bar's background entirely.
                quickIndexBar.setBackgroundResource(0);
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracting the header count maps a ListView position back to an index in hhList;
            // with no headers, the two are equal.
            HaoHan hhListInfo = hhList.get(position - listView.getHeaderViewsCount());
            HumidifierTeleControllerConfirmActivity.start(HumidifierTeleControllerSelectBrandActivity.this, null);
        }
    };
}
