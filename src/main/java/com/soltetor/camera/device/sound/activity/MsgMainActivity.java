/*
 * Shows the user's messages under three tabs backed by one pager. TITLES fixes both the tab count
 * and the tab order. Each page's position is passed to MsgFragment.newInstance, so a fragment
 * learns its category from that index alone. The tab strip takes its labels from the pager's page
 * titles.
 */
package com.soltetor.camera.device.sound.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.fragment.MsgFragment;
import com.syveren.common.activity.base.BaseActivity;

/**
 * The user's messages in three tabs: system (0), alarm (1) and remind (2), one MsgFragment each.
 */
public class MsgMainActivity extends BaseActivity {

    /**
     * Order matters: index 0 is system, 1 is alarm and 2 is remind, and that index is what each
     * MsgFragment receives. Adding a title adds a page.
     */
    private static final int[] TITLES = {R.string.msg_main_tab_system, R.string.lbl_alarm_messages, R.string.str_remind};

    public static void start(Context context) {
        Intent intent = new Intent(context, MsgMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_main);
        initView();
        initData();
    }

    @Override
    public void initView() {
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager viewPager = findView(R.id.view_pager);
        // FragmentPagerAdapter asks for a page only when it has no fragment for that position yet;
        // getItem then builds a new one.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return MsgFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) findView(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    @Override
    public void initData() {
        // Each page loads its own messages.
    }
}
