/*
 * Shows the scene tab's title bar: it sets the title, hides the left text and shows a visible add
 * icon on the right that uses the fragment's click listener. The layout is inflated once into
 * rootView and reused. initData and initView run on each onCreateView call, with the view lookups
 * depending on rootView already being set.
 */
package com.soltetor.camera.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.syveren.common.fragment.base.BaseFragment;

public class SceneFragment extends BaseFragment {

    private static final String TAG = "MainFragment";

    /**
     * Kept between onCreateView calls, so later calls reuse this view instead of inflating again.
     */
    private View rootView;
    private LayoutInflater inflater;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; the listener is attached only to the right
            // icon.
            switch (v.getId()) {
                case R.id.iv_right:
                    break;
                default:
                    break;
            }
        }
    };

    public static SceneFragment newInstance() {
        return new SceneFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation is skipped once rootView exists, but the title-bar setup below runs again on
        // each call.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_scene, container, false);
        }
        initData();
        initView();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // Uses the host activity, so this needs the fragment to be attached when called.
        inflater = LayoutInflater.from(getActivity());
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.str_scene);

        TextView tvLeft = (TextView) rootView.findViewById(R.id.tv_left);
        tvLeft.setVisibility(View.GONE);

        // Reuses the shared add icon and its listener, as the linkage tab does.
        ImageView rightView = (ImageView) rootView.findViewById(R.id.iv_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setImageResource(R.mipmap.ic_add);
        rightView.setOnClickListener(onClickListener);
    }
}
