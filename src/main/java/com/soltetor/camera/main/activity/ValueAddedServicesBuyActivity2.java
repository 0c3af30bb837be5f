/*
 * Sells a cloud storage or detection package for one device. initData reads the extras and
 * requests the package list for the chosen kind. Each package is shown at its pay amount, which
 * may include a residue credit. Pay posts the checked package at that same amount; redeem posts a
 * typed code. Both go through submit, which opens the result screen as paid on code 200. A payment
 * that fails opens that screen as failed, while a failed redeem only toasts.
 */
package com.soltetor.camera.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraSaveBuySuccessActivity;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.main.been.CloudPackageBean;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.config.Urls;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Buys a cloud storage ("0") or human detection ("1") package for the device: the packages on sale,
 * pay for the one picked, or redeem a code. Only a paid reply (code 200) shows the payment result
 * screen as paid; any other reply shows the server's message, an unpaid payment also that screen as
 * failed, and nothing is granted.
 * A change to a plan with another recording cycle than the current one (oldSetMealTime, days) is
 * credited with the current plan's residue money.
 */
public class ValueAddedServicesBuyActivity2 extends BaseActivity {

    /**
     * May be null; pay and useCode then send no deviceNo.
     */
    private DeviceDetailVo deviceDetailVo;
    /**
     * "0" selects cloud storage for the title and list URL; any other value selects detection.
     */
    private String mJumpType;
    /**
     * The current plan's unused value, parsed from the extra; it is 0 when the extra is missing or
     * empty.
     */
    private double mResidueMoney;
    /**
     * The current plan's recording cycle as a string of days. When it is null, no credit applies
     * anywhere.
     */
    private String mOldSetMealTime;
    /**
     * Kept in step with the adapter rows, so a checked list position is also an index here.
     */
    private final List<CloudPackageBean> packages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView wLvPackage;
    private EditText wEtCode;

    /**
     * Started for a result with the caller's requestCode; the residue money is passed as a string
     * and parsed in initData.
     */
    public static void start(Activity activity, DeviceDetailVo deviceDetailVo, String jumpType, String residueMoney,
                             int requestCode, String oldSetMealTime) {
        Intent intent = new Intent(activity, ValueAddedServicesBuyActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        intent.putExtra("JUMP_ACTIVITY_TYPE", jumpType);
        intent.putExtra("RESIDUE_MONEY", residueMoney);
        intent.putExtra("OLD_SET_MEAL_TIME", oldSetMealTime);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_added_services_buy2);
        initView();
        initData();
    }

    @Override
    public void initView() {
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        findView(R.id.tv_pay).setOnClickListener(onClickListener);
        findView(R.id.tv_use_code).setOnClickListener(onClickListener);
        wEtCode = findView(R.id.et_code);
        wLvPackage = findView(R.id.lv_package);
        // Single-choice mode is what lets pay read the pick with getCheckedItemPosition.
        wLvPackage.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        wLvPackage.setAdapter(adapter);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        mJumpType = getIntent().getStringExtra("JUMP_ACTIVITY_TYPE");
        String residueMoney = getIntent().getStringExtra("RESIDUE_MONEY");
        // A non-empty value that is not a number makes parseDouble throw NumberFormatException.
        mResidueMoney = TextUtils.isEmpty(residueMoney) ? 0 : Double.parseDouble(residueMoney);
        mOldSetMealTime = getIntent().getStringExtra("OLD_SET_MEAL_TIME");
        ((TextView) findView(R.id.tv_title)).setText("0".equals(mJumpType) ? R.string.str_buy_cloud_save : R.string.btn_value_added_service_buy);
        // The credit note shows only when a current plan exists and it has residue above 0.
        if (mResidueMoney > 0 && mOldSetMealTime != null) {
            TextView tvResidue = findView(R.id.tv_residue_money);
            tvResidue.setText(getString(R.string.buy2_residue_credit, mResidueMoney));
            tvResidue.setVisibility(View.VISIBLE);
        }
        requestPackageList();
    }

    /** The price less the current plan's residue money when the plan's cycle changes, never below 0. */
    private double payAmount(CloudPackageBean bean) {
        // The credit applies only when the package's recordTime differs from the current cycle.
        // With a current cycle of "30" and residue 25.5, a 365-day package at 100 costs 74.5,
        // while a 30-day package at 100 stays 100. A residue of 120 against a price of 100 gives
        // 0, not -20.
        if (mOldSetMealTime != null && !mOldSetMealTime.equals(String.valueOf(bean.getRecordTime()))) {
            return Math.max(0, bean.getPrice() - mResidueMoney);
        }
        return bean.getPrice();
    }

    public void requestPackageList() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_loading));
        // The package kind picks between the two list endpoints.
        String url = "0".equals(mJumpType) ? Urls.CLOUD_STORAGE_LIST : Urls.CLOUD_DETECTION_LIST;
        HttpUtil.getInstance().post(url, new RequestDataBase(this), new TypeToken<BaseVo<List<CloudPackageBean>>>() {
        }.getType(), new HttpCallback<BaseVo<List<CloudPackageBean>>>() {
            @Override
            public void onSuccess(String url, BaseVo<List<CloudPackageBean>> vo) {
                DialogMaker.dismissProgressDialog();
                if (200 == vo.getCode() && vo.getResult() != null) {
                    // The beans and the labels are rebuilt together so their indexes stay aligned.
                    packages.clear();
                    packages.addAll(vo.getResult());
                    adapter.clear();
                    for (CloudPackageBean bean : packages) {
                        // Locale.ROOT keeps a dot as the decimal mark in every language. For
                        // example, a price of 74.5 shows as "Name  74.50 USD". The amount shown is
                        // payAmount, the same figure pay sends.
                        adapter.add(String.format(Locale.ROOT, "%s  %.2f %s", bean.getName(), payAmount(bean), bean.getCurrency()));
                    }
                } else {
                    ToastUtil.showToast(ValueAddedServicesBuyActivity2.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ValueAddedServicesBuyActivity2.this, R.string.str_phone_connection_failed);
            }
        });
    }

    private void pay() {
        // With no row checked, this is INVALID_POSITION and nothing is sent.
        int position = wLvPackage.getCheckedItemPosition();
        if (position == ListView.INVALID_POSITION) {
            ToastUtil.showToast(this, R.string.str_selector_package);
            return;
        }
        CloudPackageBean bean = packages.get(position);
        RequestDataBase base = new RequestDataBase(this);
        base.put("id", bean.getTid());
        // The server is sent the credited amount, not the list price.
        base.put("payAmount", payAmount(bean));
        if (deviceDetailVo != null) {
            base.put("deviceNo", deviceDetailVo.getDeviceNo());
        }
        // true marks this as a payment, so a non-200 reply also opens the failed result screen.
        submit(Urls.CLOUD_PAY, base, true);
    }

    private void useCode() {
        String code = wEtCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(this, R.string.lbl_enter_code);
            return;
        }
        RequestDataBase base = new RequestDataBase(this);
        base.put("code", code);
        if (deviceDetailVo != null) {
            base.put("deviceNo", deviceDetailVo.getDeviceNo());
        }
        // false marks a redeem, so a rejected code only toasts and the screen stays open for
        // another try.
        submit(Urls.CLOUD_USE_CODE, base, false);
    }

    /** Pay or redeem: code 200 is paid, anything else is not. */
    private void submit(String url, RequestDataBase base, final boolean payment) {
        // The progress dialog is dismissed in both callbacks.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        HttpUtil.getInstance().post(url, base, new TypeToken<BaseVo>() {
        }.getType(), new HttpCallback<BaseVo>() {
            @Override
            public void onSuccess(String url, BaseVo vo) {
                DialogMaker.dismissProgressDialog();
                if (200 == vo.getCode()) {
                    // "0" opens the result screen as paid, and this screen closes.
                    CloudCameraSaveBuySuccessActivity.start(ValueAddedServicesBuyActivity2.this, "0");
                    finish();
                } else {
                    ToastUtil.showToast(ValueAddedServicesBuyActivity2.this, vo.getMessage());
                    // A failed payment opens the result screen as failed ("-1") but keeps this
                    // screen open, so the user can come back to it.
                    if (payment) {
                        CloudCameraSaveBuySuccessActivity.start(ValueAddedServicesBuyActivity2.this, "-1");
                    }
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // A network error only toasts; no result screen opens in either mode.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ValueAddedServicesBuyActivity2.this, R.string.str_phone_connection_failed);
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
                case R.id.tv_pay:
                    pay();
                    break;
                case R.id.tv_use_code:
                    useCode();
                    break;
                default:
                    break;
            }
        }
    };
}
