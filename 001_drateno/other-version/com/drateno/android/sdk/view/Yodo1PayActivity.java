/*
 * Shows a payment-method picker for one product passed in the launching intent, then either hands
 * the product to the payment helper or reports a result back. onCreate reads the product, the
 * allowed pay-type codes and the orientation from the extras, and ends at once with result 0 if
 * there is no product id. buildPayItems then keeps only the pay types whose channel has a
 * registered adapter, and initViews binds them to the grid and buttons. Cancel, back and failure
 * paths all go through finishWithResult, which notifies the payment helper and sets the activity
 * result.
 */
package com.drateno.android.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.constants.ProductData;
import com.drateno.android.sdk.helper.PaymentHelper;
import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YNetWorkUtils;
import com.drateno.android.sdk.kit.YToastUtils;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;

import java.util.ArrayList;

public class Yodo1PayActivity extends Activity {

    private ProductData productData;

    /**
     * Integer codes from the "type" extra, compared against PayType.val(); buildPayItems replaces
     * a null or empty array with Alipay and WeChat.
     */
    private int[] payTypes;
    /**
     * Filled by buildPayItems and passed to the grid's adapter, so it must be complete before
     * initViews runs; item order follows payTypes.
     */
    private final ArrayList<PayTypeAdapter.PayTypeItem> payItems = new ArrayList<>();
    /**
     * Time in milliseconds of the last accepted pay click, used by startPay to drop repeat clicks
     * within one second.
     */
    private long lastPayTime = 0;

    /**
     * A code becomes an item only if it matches one of the three known types and that type's
     * channel is available. Unmatched codes are skipped, and a repeated code adds a repeated item.
     */
    private void buildPayItems() {
        if (payTypes == null || payTypes.length == 0) {
            payTypes = new int[2];
            payTypes[0] = PayType.ALIPAY.val();
            payTypes[1] = PayType.WECHAT.val();
        }
        for (int type : payTypes) {
            if (type == PayType.ALIPAY.val() && isChannelAvailable(PayType.ALIPAY)) {
                PayTypeAdapter.PayTypeItem item = new PayTypeAdapter.PayTypeItem();
                item.icon = RR.drawable(this, "drateno_sdk_cashier_paytype_icon_alipay");
                item.name = RR.stringTo(this, "drateno_string_cashier_paytype_name_alipay");
                item.payType = PayType.ALIPAY;
                payItems.add(item);
            } else if (type == PayType.WECHAT.val() && isChannelAvailable(PayType.WECHAT)) {
                PayTypeAdapter.PayTypeItem item = new PayTypeAdapter.PayTypeItem();
                item.icon = RR.drawable(this, "drateno_sdk_cashier_paytype_icon_wechat");
                item.name = RR.stringTo(this, "drateno_string_cashier_paytype_name_wechat");
                item.payType = PayType.WECHAT;
                payItems.add(item);
            } else if (type == PayType.channel.val() && isChannelAvailable(PayType.channel)) {
                PayTypeAdapter.PayTypeItem item = new PayTypeAdapter.PayTypeItem();
                item.icon = RR.drawable(this, "drateno_sdk_cashier_paytype_icon_channel");
                item.name = RR.stringTo(this, "drateno_string_cashier_paytype_name_channel");
                item.payType = PayType.channel;
                payItems.add(item);
            }
        }

    }

    /**
     * A type counts as available only when the helper maps it to a non-empty channel code and the
     * factory returns a non-null adapter for that code. An empty code returns false without
     * querying the factory.
     */
    private boolean isChannelAvailable(PayType payType) {
        String channel = PaymentHelper.getInstance().getPayChannelCode(payType);
        ChannelAdapterBase adapter = null;
        if (!TextUtils.isEmpty(channel)) {
            adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channel);
        }
        return adapter != null;
    }

    /**
     * Looks views up by id, so it must run after setContentView.
     */
    private void initViews() {
        ImageButton exitBtn = findViewById(RR.id(this, "cashier_btn_exit"));
        Button payBtn = findViewById(RR.id(this, "btn_cashier_pay"));
        exitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code 2 marks a user cancellation.
                finishWithResult(2, productData, "cancel pressed");
            }
        });

        Yodo1PayCashierGridView grid = findViewById(RR.id(this, "cashier_gv_btns"));
        PayTypeAdapter adapter = new PayTypeAdapter(this, payItems);
        grid.setAdapter(adapter);

        // Item clicks only log. The pay button reads the current choice from the adapter instead.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YLog.i("item click, index = " + position);
            }
        });
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedType may return null when nothing is chosen; startPay handles that
                // case.
                startPay(adapter.getSelectedType());
            }
        });
    }

    /**
     * The checks run in order: debounce, network, null type, then hand-off. Example: clicks at
     * 5000 ms and 5600 ms leave only the first, since 600 < 1000. The timestamp is stored before
     * the network check, so a click stopped for lack of network also blocks clicks for the next
     * second.
     */
    private void startPay(PayType payType) {
        if (System.currentTimeMillis() - lastPayTime < 1000) {
            return;
        }
        lastPayTime = System.currentTimeMillis();

        if (!YNetWorkUtils.isNetworkConnected(this)) {
            YToastUtils.showToast(this, RR.stringTo(this, "drateno_string_network_error"));
            return;
        }
        YLog.e("[Yodo1PayActivity]", "callPay, payType = " + payType);
        if (payType == null) {
            finishWithResult(0, productData, "select payType is null");
            return;
        }
        try {
            // On success the activity finishes without finishWithResult, so this code neither sets
            // a result nor calls purchased.
            PaymentHelper.getInstance().startPayByType(this, payType, productData);
            finish();
        } catch (Exception e) {
            YLog.e("[Yodo1PayActivity]", e);
            finishWithResult(0, productData, "start payMethod error");
        }

    }

    /**
     * Notifies the helper first, then stores msg under "msg" in the result intent and finishes.
     * The codes used here are 0 for failure and 2 for cancellation, and product can be null when
     * onCreate finds no product.
     */
    private void finishWithResult(int resultCode, ProductData product, String msg) {
        PaymentHelper.getInstance().purchased(resultCode, product, msg);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("msg", msg);
        setResult(resultCode, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            productData = (ProductData) bundle.getSerializable("ProductData");
            payTypes = bundle.getIntArray("type");
            // Only 1 selects portrait. Any other value, including a missing extra (getInt returns
            // 0), selects landscape. With no extras at all, no orientation is requested.
            if (bundle.getInt("orientation") == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        // With no extras, productData is still null here, so a launch without extras ends on this
        // path.
        if (productData == null || TextUtils.isEmpty(productData.getProductId())) {
            YLog.e("[Yodo1PayActivity]", "pay error... productData:" + productData);
            finishWithResult(0, null, "productData is null here");
            return;
        }
        buildPayItems();
        setContentView(RR.layout(this, "drateno_games_layout_pay"));
        initViews();
        Window window = getWindow();
        // Full width, content height and bottom gravity anchor the picker as a sheet along the
        // bottom of the screen.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        // Touches outside do not close it, so only exit, back or a pay attempt can end it.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // Back reports cancellation with code 2, the same as the exit button. The result is set
        // before the activity finishes, or the caller would not receive it.
        finishWithResult(2, productData, "BackButton Pressed");
        super.onBackPressed();
    }

}
