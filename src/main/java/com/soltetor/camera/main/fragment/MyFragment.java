/*
 * Builds the "my" screen as a RecyclerView list of SelectionTemplate rows: a head row with the
 * account's portrait, nickname and user name, followed by menu rows and separators. onCreateView
 * inflates and caches the root view. onActivityCreated fills the row list in initData and then
 * binds it to a SelectionAdapter in initView. onResume re-reads the account and updates only the
 * head views whose cached tag differs from the new value. A row click is dispatched on its id to
 * an activity. The exit row asks for confirmation, sends a logout request, and calls
 * MainActivity.logout only when the response code is 200.
 */
package com.soltetor.camera.main.fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.activity.PaypalWebviewActvity;
import com.soltetor.camera.family.activity.FamilyManageActivity;
import com.soltetor.camera.my.activity.AboutActivity;
import com.soltetor.camera.main.activity.InfoActivity;
import com.soltetor.camera.main.activity.LanguageActivity;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.main.activity.RemindActivity;
import com.soltetor.camera.main.activity.ValueAddedServicesActivity;
import com.syveren.common.fragment.base.BaseFragment;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.ImageLoaderUtil;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.imageview.CircleImageView;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class MyFragment extends BaseFragment {

    private static final String TAG = "MyFragment";

    /**
     * Row ids used both when building rows and as switch keys in the click listener; they are 1 to
     * 8 and must stay distinct.
     */
    private final int TAG_HEAD = 1;
    private final int TAG_FAMILY = 2;
    private final int TAG_LANGUAGE = 3;
    private final int TAG_FEEDBACK = 4;
    private final int TAG_ABOUT = 5;
    private final int TAG_EXIT = 6;
    private final int TAG_REMIND = 7;
    private final int TAG_ADD_SERVICES = 8;

    private View rootView;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    /**
     * The same list is used to build the adapter and to resolve clicks. Separators and lines count
     * as positions, so click index i must match the list order.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    private SelectionAdapter selectionAdapter;
    private CircleImageView headImageView;
    private TextView tvNickName;
    private TextView wTvCount;
    private ImageView wImMyQr;
    private AccountInfo accountInfo;

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Assumes the adapter reports positions that index directly into items.
            SelectionTemplate selectionTemplate = items.get(i);
            switch (selectionTemplate.getId()) {
                case TAG_HEAD:
                    InfoActivity.start(getActivity());
                    break;
                case TAG_FAMILY:
                    FamilyManageActivity.start(getActivity());
                    break;
                case TAG_REMIND:
                    RemindActivity.start(getActivity());
                    break;
                case TAG_LANGUAGE:
                    // When the static HomeFragment.isAp flag is set, a tip toast is shown instead
                    // of opening the language screen.
                    if (HomeFragment.isAp) {
                        ToastUtil.showToast(getActivity(), getString(R.string.str_device_ap_tips));
                    } else {
                        LanguageActivity.start(getActivity());
                    }
                    break;
                case TAG_FEEDBACK:
                    String language;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        language = getResources().getConfiguration().getLocales().get(0).getLanguage();//7.0有多语言设置获取顶部的语言
                    } else {
                        language = getResources().getConfiguration().locale.getLanguage();
                    }
                    // Comparing from the literal side avoids a call on language. For example, "zh"
                    // opens the zh page, "ja" the ja page, and any other code such as "fr" falls
                    // through to the en page.
                    if ("zh".equals(language)) {
                        PaypalWebviewActvity.start(getActivity(), "https://www.vendor.example/app/faq/zh.html", getActivity().getString(R.string.str_feedback));
                    } else if ("ja".equals(language)) {
                        PaypalWebviewActvity.start(getActivity(), "https://www.vendor.example/app/faq/ja.html", getActivity().getString(R.string.str_feedback));
                    } else {
                        PaypalWebviewActvity.start(getActivity(), "https://www.vendor.example/app/faq/en.html", getActivity().getString(R.string.str_feedback));
                    }
                    break;
                case TAG_ABOUT:
                    AboutActivity.start(getActivity());
                    break;
                case TAG_EXIT:
                    exit();
                    break;
                case TAG_ADD_SERVICES:
                    ValueAddedServicesActivity.start(getActivity());
                    break;
                default:
                    break;
            }
        }

    };

    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored so initData can inflate the head row later, in onActivityCreated.
        this.inflater = inflater;
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_my, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first because initView hands the filled items list to the adapter.
        initData();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated in the lifecycle, so initHead has already set the head
        // views that updateData dereferences.
        updateData();
    }

    @Override
    public void initData() {
        accountInfo = AccountUtil.getInstance().getAccountInfo(getActivity());

        // Clearing first keeps rows from being duplicated if onActivityCreated runs again for this
        // instance.
        items.clear();
        View head = inflater.inflate(R.layout.my_item_head, null);
        // initHead binds the head views and fills them at once, so the head shows account data
        // before the first onResume.
        initHead(head);
        items.add(new SelectionTemplate(TAG_HEAD, head));
        items.add(SelectionTemplate.makeSeperator());
        items.add(new SelectionTemplate(TAG_FAMILY, getString(R.string.str_family_manage), R.mipmap.ic_family));
        items.add(SelectionTemplate.makeSeperator());
        items.add(new SelectionTemplate(TAG_REMIND, getString(R.string.str_family_remind), R.mipmap.ic_remind));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(TAG_LANGUAGE, getString(R.string.str_language), R.mipmap.ic_language));
        items.add(SelectionTemplate.addLine());
        // Both checks must hold: the default time zone id must be exactly "Asia/Shanghai" and the
        // user locale language must be "zh". For example, "Asia/Tokyo" with "zh" leaves the row
        // out, which shifts the positions of every later row by two.
        if (TimeZone.getDefault().getID().equals("Asia/Shanghai") && LocaleUtils.getUserLocale(getActivity()).getLanguage().equals("zh")) {
            items.add(new SelectionTemplate(TAG_ADD_SERVICES, getString(R.string.value_added_services), R.mipmap.im_value_added_services));
            items.add(SelectionTemplate.addLine());
        }
        items.add(new SelectionTemplate(TAG_FEEDBACK, getString(R.string.str_feedback), R.mipmap.ic_feedback));
        items.add(SelectionTemplate.makeSeperator());
        items.add(new SelectionTemplate(TAG_ABOUT, getString(R.string.str_about), R.mipmap.ic_about));
        items.add(SelectionTemplate.addLine());
        // Unlike the other menu rows, the exit row uses the four-argument constructor with a
        // leading 1.
        items.add(new SelectionTemplate(1, TAG_EXIT, getString(R.string.str_exit), R.mipmap.ic_exit));
        items.add(SelectionTemplate.makeSeperator());
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_my);

        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setVisibility(View.GONE);

        // Built only after initData has run, so the adapter starts with the full row list.
        selectionAdapter = new SelectionAdapter(getActivity(), items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);

        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(selectionAdapter);
    }

    private void updateData() {
        accountInfo = AccountUtil.getInstance().getAccountInfo(getActivity());

        // Each view's tag holds the value last applied, so the view is redrawn only when the
        // account value differs. A null portrait never equals the converted tag under
        // String.equals, so it is reloaded on every call.
        if (!StrUtil.nullToStr(headImageView.getTag()).equals(accountInfo.getPortrait())) {
            ImageLoader.getInstance().displayImage(accountInfo.getPortrait(),
                    headImageView, ImageLoaderUtil.getPortraitImageOption());
            headImageView.setTag(accountInfo.getPortrait());
        }
        if (!StrUtil.nullToStr(tvNickName.getTag()).equals(accountInfo.getNickName())) {
            // A null or empty nickname shows the "not set" text, but the tag stores the raw value
            // so the next comparison stays correct.
            tvNickName.setText(TextUtils.isEmpty(accountInfo.getNickName()) ? getString(R.string.str_not_set) : accountInfo.getNickName());
            tvNickName.setTag(accountInfo.getNickName());
        }
        // The count text shows the account user name, with the same tag check and "not set"
        // fallback as the nickname.
        if (!StrUtil.nullToStr(wTvCount.getTag()).equals(accountInfo.getUserName())) {
            wTvCount.setText(TextUtils.isEmpty(accountInfo.getUserName()) ? getString(R.string.str_not_set) : accountInfo.getUserName());
            wTvCount.setTag(accountInfo.getUserName());
        }
    }

    private void initHead(View head) {
        headImageView = (CircleImageView) head.findViewById(R.id.iv_icon);
        tvNickName = (TextView) head.findViewById(R.id.tv_title);
        wTvCount = (TextView) head.findViewById(R.id.tv_count);
        updateData();
    }

    private void exit() {
        // Only the positive button starts the logout request; the negative button does nothing
        // beyond closing the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_exit_tips)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submit();
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
    }

    private void logout() {
        MainActivity.logout(getActivity(), true);
    }

    private void submit() {
        // The progress dialog is dismissed in both callbacks, so it closes whether the request
        // succeeds or fails.
        DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_submitting));
        // The anonymous TypeToken subclass captures BaseVo as the parse type, which matches the
        // cast in onSuccess.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().get("https://api.vendor.example/api/user/logout", type, new HttpCallback() {
            @Override
            public void onSuccess(String method, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) obj;
                // Only code 200 ends the session locally; any other code shows the server's
                // message and leaves the user logged in.
                if (200 == baseVo.getCode()) {
                    logout();
                } else {
                    ToastUtil.showToast(getActivity(), baseVo.getMessage());
                }
            }

            @Override
            public void onError(String method, Exception exception) {
                DialogMaker.dismissProgressDialog();
                // Transport or parse errors show a fixed failure text instead of a server message.
                ToastUtil.showToast(getActivity(), R.string.str_logout_failure);
            }
        });
    }

}
