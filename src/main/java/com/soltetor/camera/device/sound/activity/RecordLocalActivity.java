/*
 * Shows three fragment pages in a ViewPager under a row of three clickable title tabs, each with
 * an underline view, plus a right-hand button that switches an edit mode on and off across all
 * pages. onCreate reads the device id, device type and starting page from the launching intent and
 * builds the three fragments once. It then wires the pager, tabs and buttons; initData must run
 * before initView because the adapter and the starting page come from it. The field index holds
 * the selected page and is written both by tab clicks and by the pager's page-change listener.
 * Edit mode lives in isModify: modify flips it, passes it to every fragment and relabels the right
 * button, and a back press leaves edit mode before it closes the screen.
 */
package com.soltetor.camera.device.sound.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.fragment.RemoteVideoFragment;
import com.soltetor.camera.device.sound.fragment.SnapshotLocalFragment;
import com.soltetor.camera.device.sound.fragment.VideoRecordFragment;
import com.syveren.common.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RecordLocalActivity extends BaseActivity{


    /**
     * Right-hand title button; its text shows whether a tap will enter or leave edit mode.
     */
    public TextView tvRight;
    private String uuid;
    private String deViceType;

    /**
     * Underlines under the tabs: the selected page's line gets the theme color and the other two
     * white. Page 0 lights wTitleLine2, page 1 wTitleLine1, page 2 wTitleLine3.
     */
    private View wTitleLine1, wTitleLine2,wTitleLine3;
    private List<Fragment> fragments;

    /**
     * getCount and the offscreen limit use this fixed count, so it must equal the size of
     * fragments and of both titles arrays, or getItem and getPageTitle go out of bounds.
     */
    private final int DEFAULT_PAGE_COUNT = 3;
    /**
     * Tab view ids in page order: entry i is the tab for page i, so page 0 is tv_title2, page 1
     * tv_title1 and page 2 tv_title3.
     */
    private int[] titles = {R.id.tv_title2, R.id.tv_title1, R.id.tv_title3};
    private int index = 0;

    private boolean isModify;
    private int mSnapshotType;

    /**
     * Serves the prebuilt instances from fragments instead of creating new ones, so the objects
     * that modify reaches are the ones on screen.
     */
    class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Inside the adapter this shadows the outer tab-id array; these are the page title
         * strings, indexed by page position.
         */
        private String[] titles = { getString(R.string.str_video), getString(R.string.str_picture), getString(R.string.str_remote_video)};


        public MyFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return DEFAULT_PAGE_COUNT;
        }

        /**
         * POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so each
         * one is fetched again through getItem.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Launches the screen with the device id, device type and the page to open first. With
     * CLEAR_TOP plus SINGLE_TOP, an existing instance in the task is reused instead of recreated,
     * and onCreate does not run again for it.
     */
    public static void start(Context context, String uuid,String deviceType,int snapshotType) {
        Intent intent = new Intent(context, RecordLocalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_DATA", uuid);
        intent.putExtra("DEVICE_TYPE", deviceType);
        intent.putExtra("SNAPSHOT_TYPE", snapshotType);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_local);
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_video);
        wTitleLine1= findViewById(R.id.title_line1);
        wTitleLine2= findViewById(R.id.title_line2);
        wTitleLine3= findViewById(R.id.title_line3);
        ((TextView)findViewById(R.id.tv_left)).setOnClickListener(onClickListener);
        tvRight=(TextView)findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_modify);
        tvRight.setTextColor(getResources().getColor( R.color.color_theme));
        tvRight.setOnClickListener(onClickListener);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 3 with 3 pages keeps every page's fragment alive, so none is torn down while
        // switching tabs.
        viewPager.setOffscreenPageLimit(DEFAULT_PAGE_COUNT);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for setCurrentItem calls that change the page, so tab
                // styling for both paths happens here.
                index = position;
                selectTitle(index);
                if(index==1) {
                    wTitleLine1.setBackgroundColor(getResources().getColor(R.color.color_theme));
                    wTitleLine2.setBackgroundColor(getResources().getColor(R.color.bg_white));
                    wTitleLine3.setBackgroundColor(getResources().getColor(R.color.bg_white));
                }else if(index==0){
                    wTitleLine1.setBackgroundColor(getResources().getColor(R.color.bg_white));
                    wTitleLine2.setBackgroundColor(getResources().getColor(R.color.color_theme));
                    wTitleLine3.setBackgroundColor(getResources().getColor(R.color.bg_white));
                }else{
                    wTitleLine1.setBackgroundColor(getResources().getColor(R.color.bg_white));
                    wTitleLine2.setBackgroundColor(getResources().getColor(R.color.bg_white));
                    wTitleLine3.setBackgroundColor(getResources().getColor(R.color.color_theme));
                }
            }
        });
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),this));
        // Opens on the page from SNAPSHOT_TYPE. A value other than the current page 0 fires the
        // listener above, which updates index; 0 does not fire it, so the selectTitle call below
        // styles the tab text in that case.
        viewPager.setCurrentItem(mSnapshotType);
        selectTitle(index);
        for (int i = 0; i < titles.length; i++) {
            TextView textTitle = (TextView) findView(titles[i]);
            textTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_title2: {
                            // Clicking the tab of the page already shown does nothing. Otherwise
                            // setCurrentItem also triggers onPageSelected, which restyles the tab
                            // text and sets the underlines again.
                            if (index != 0) {
                                index = 0;
                                viewPager.setCurrentItem(index);
                                wTitleLine1.setBackgroundColor(getResources().getColor(R.color.bg_white));
                                wTitleLine2.setBackgroundColor(getResources().getColor(R.color.color_theme));
                                wTitleLine3.setBackgroundColor(getResources().getColor(R.color.bg_white));

                            }
                            break;
                        }
                        case R.id.tv_title1: {
                            if(index != 1) {
                                index = 1;
                                viewPager.setCurrentItem(index);
                                wTitleLine1.setBackgroundColor(getResources().getColor(R.color.color_theme));
                                wTitleLine2.setBackgroundColor(getResources().getColor(R.color.bg_white));
                                wTitleLine3.setBackgroundColor(getResources().getColor(R.color.bg_white));

                            }
                            break;
                        }

                        case R.id.tv_title3: {
                            if(index != 2) {
                                index = 2;
                                viewPager.setCurrentItem(index);
                                wTitleLine1.setBackgroundColor(getResources().getColor(R.color.bg_white));
                                wTitleLine2.setBackgroundColor(getResources().getColor(R.color.bg_white));
                                wTitleLine3.setBackgroundColor(getResources().getColor(R.color.color_theme));

                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void initData() {
        // Reads the launch extras; a missing SNAPSHOT_TYPE opens page 0.
        uuid = getIntent().getStringExtra("EXTRA_DATA");
        deViceType=getIntent().getStringExtra("DEVICE_TYPE");
        mSnapshotType=getIntent().getIntExtra("SNAPSHOT_TYPE",0);
        // The list order fixes the page order: page 0 SnapshotLocalFragment, page 1
        // VideoRecordFragment, page 2 RemoteVideoFragment.
        fragments = new ArrayList<>();
        fragments.add(SnapshotLocalFragment.newInstance(uuid));
        fragments.add(VideoRecordFragment.newInstance(uuid));
        fragments.add(RemoteVideoFragment.newInstance(uuid,deViceType));

    }

    /**
     * 选择标题
     * @param index
     */
    private void selectTitle(int index) {
        // The tab at index gets 18sp dark text and the selected state; the others get 15sp grey
        // text. For index 1, tv_title1 is highlighted and tv_title2 and tv_title3 are dimmed.
        for(int i = 0; i < titles.length; i++) {
            TextView textTitle = (TextView) findView(titles[i]);
            if(i == index) {
                textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textTitle.setTextColor(this.getResources().getColor(R.color.color_212a32));
            } else {
                textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textTitle.setTextColor(this.getResources().getColor(R.color.color_7a7a7a));
            }
            textTitle.setSelected(i == index);
        }
    }

    @Override
    public void onBackPressed() {
        // While edit mode is on, back only leaves edit mode; the next back closes the screen.
        if(isModify){
            modify();
        }else {
            super.onBackPressed();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // The left button closes the screen directly, even in edit mode, without going
                // through onBackPressed.
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    modify();
                    break;
            }

        }
    };

    /**
     * Flips edit mode, passes the new state to each fragment through a cast to its concrete type,
     * then relabels the right button; a second call turns edit mode off.
     */
    public void modify(){
        isModify=!isModify;
        for (Fragment fragment:fragments) {
            if(fragment instanceof VideoRecordFragment) {
                ((VideoRecordFragment)fragment).modify(isModify);
            }else if(fragment instanceof SnapshotLocalFragment) {
                ((SnapshotLocalFragment)fragment).modify(isModify);
            }else if(fragment instanceof RemoteVideoFragment) {
                ((RemoteVideoFragment)fragment).modify(isModify);
            }
        }
        modifytvRight();
    }
    public void  modifytvRight(){
        // In edit mode the button reads cancel in the accent color; outside it, it reads modify.
        if(isModify){
            tvRight.setText(R.string.str_cancel);
            tvRight.setTextColor(getResources().getColor( R.color.color_f4a533));
        }else{
            tvRight.setText(R.string.str_modify);
        }
    }
}
