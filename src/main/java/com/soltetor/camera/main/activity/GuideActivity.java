/*
 * Shows a three-page introduction once, with a highlighted dot sliding over three gray dots and
 * two caption lines that change with the page. On the last page a next button appears that opens
 * the main screen if the user is logged in, or the login screen if not. It then stores a flag so
 * the guide is skipped on later launches. When that flag says the guide was already seen, onCreate
 * clicks the button at once, so the user passes straight through without the pager being set up.
 */
package com.soltetor.camera.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.login.activity.LoginActivity;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.view.viewpager.DepthPageTransformer;
import com.soltetor.camera.view.viewpager.ViewPagerAdatper;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description uer引导界面
 */

public class GuideActivity extends BaseActivity {
    private ViewPager mIn_vp;
    private LinearLayout mIn_ll;
    private List<View> mViewList;
    private ImageView mOne_dot;
    private ImageView mTwo_dot;
    private ImageView mThree_dot;
    private ImageView mLight_dots;
    /**
     * Pixel distance between the left edges of two neighbouring dots, measured after the first
     * layout pass; it stays 0 until then, so the light dot keeps a zero left margin if scrolling
     * is reported earlier.
     */
    private int mDistance;
    private Button wBtnNext;
    private TextView wGuideContext ;
    private TextView wGuideContext1 ;
    private RelativeLayout wRlNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // initView calls initData, which attaches the next-button listener, so this must run
        // before the performClick below.
        initView();
        // False means the guide was already completed; clicking routes the user onward, and the
        // return skips all pager setup.
        if (!DataUtil.getOnceGudie(this)) {
            wBtnNext.performClick();
            return;
        }

        //初始化ViewPager
        mIn_vp.setAdapter(new ViewPagerAdatper(mViewList));
        //初始化小圆点
        addDots();
        //根据ViewPager的结束，圆点移动
        moveDots();
        //设置viewpager加入界面动画
        mIn_vp.setPageTransformer(true, new DepthPageTransformer());
    }

    @Override
    public void initView() {
        mIn_vp = (ViewPager) findViewById(R.id.in_viewpager);
        mIn_ll = (LinearLayout) findViewById(R.id.in_ll);
        mLight_dots = (ImageView) findViewById(R.id.iv_light_dots);
        wBtnNext = (Button) findViewById(R.id.bt_next);
        wRlNext = (RelativeLayout) findViewById(R.id.rl_next);
        wGuideContext = (TextView) findViewById(R.id.guide_context);
        wGuideContext1 = (TextView) findViewById(R.id.guide_context1);
        initData();

    }

    @Override
    public void initData() {
        mViewList = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
          inflater = LayoutInflater.from(this);
        View v1 = inflater.inflate(R.layout.we_indicator1, null);
        View v3 = inflater.inflate(R.layout.we_indicator2, null);
        View v4 = inflater.inflate(R.layout.we_indicator3, null);

        // The order added here fixes page indexes 0, 1 and 2, which moveDots uses for the captions
        // and the button visibility.
        mViewList.add(v1);
        mViewList.add(v3);
        mViewList.add(v4);

        wBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AccountUtil.getInstance().isLogin(GuideActivity.this)){
                    Intent intent = new Intent(GuideActivity.this,MainActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                // Saving false makes later launches take the performClick shortcut in onCreate;
                // finish takes the guide off the back stack.
                DataUtil.saveOnceGudie(GuideActivity.this,false);
                GuideActivity.this.finish();
            }
        });

    }

    /**
     * 根据ViewPager的结束，圆点移动
     */
    private void moveDots() {
        mLight_dots.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Children 0 and 1 exist because onCreate calls addDots before moveDots; the
                // listener removes itself so the distance is measured once.
                mDistance = mIn_ll.getChildAt(1).getLeft() - mIn_ll.getChildAt(0).getLeft();
                mLight_dots.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        mIn_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // i is the left page index and v the fraction scrolled toward the next page; e.g.
                // with mDistance 40 and half-way from page 1 to 2, the margin is 40 * 1.5 = 60.
                float mdistanceNow = mDistance * (i + v);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLight_dots.getLayoutParams();
                params.leftMargin = (int) mdistanceNow;
                mLight_dots.setLayoutParams(params);
                // i stays on the left page during a swipe, so the captions switch only once the
                // scroll passes fully into a new page.
                switch (i){
                    case 0:
                        wGuideContext.setText(getString(R.string.guide_context_one));
                        wGuideContext1.setText(getString(R.string.guide_context1_one));
                        break;
                    case 1:
                        wGuideContext.setText(getString(R.string.guide_context_two));
                        wGuideContext1.setText(getString(R.string.guide_context1_two));
                        break;
                    case 2:
                            wGuideContext.setText(getString(R.string.guide_context_three));
                            wGuideContext1.setText(getString(R.string.guide_context1_three));
                        break;
                }
            }

            @Override
            public void onPageSelected(int i) {


                // The button and its container are shown only on the third page and hidden again
                // when the user swipes back.
                if(i == 2){
                    wBtnNext.setVisibility(View.VISIBLE);
                    wRlNext.setVisibility(View.VISIBLE);



                }

                if(i != 2){
                     if(wBtnNext.getVisibility() == View.VISIBLE){
                         wBtnNext.setVisibility(View.GONE);
                         wRlNext.setVisibility(View.GONE);
                     }
                }

            }



            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 初始化小圆点
     */
    private void addDots() {
        mOne_dot = new ImageView(this);
        mOne_dot.setImageResource(R.drawable.gray_dot);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This one params object is shared by all three dots, giving each a 25 px right margin
        // that is part of mDistance.
        params.setMargins(0, 0, 25, 0);
        mIn_ll.addView(mOne_dot, params);

        mTwo_dot = new ImageView(this);
        mTwo_dot.setImageResource(R.drawable.gray_dot);
        mIn_ll.addView(mTwo_dot, params);
        mThree_dot = new ImageView(this);
        mThree_dot.setImageResource(R.drawable.gray_dot);
        mIn_ll.addView(mThree_dot, params);

    }

}
