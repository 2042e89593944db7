/*
 * A bottom-sheet payment screen. It reads a product, extra game data, allowed pay-type values and
 * the orientation from the launching intent, then lists the pay types whose channel adapter is
 * loaded. It starts payment through Yodo1PayHelper for the type the player selects in the grid and
 * then closes. Leaving without paying is reported through Yodo1PayHelper.purchased: code 0 when
 * the product is missing or the type is unknown, and 2 from the close button and the back key.
 * Touches outside the window are swallowed, so tapping away cannot dismiss the sheet.
 */
package com.drateno.android.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.constants.ProductData;
import com.drateno.android.sdk.helper.Yodo1PayHelper;
import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YNetWorkUtils;
import com.drateno.android.sdk.kit.YToastUtils;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;

import java.util.ArrayList;

public class Yodo1PayActivity extends Activity {

    /**
     * Pay methods shown in the grid; val() becomes the adapter's item id, and callPay maps each
     * method back to a PayType.
     */
    public static enum Platform {
        WECHAT(1), ALIPAY(2), CHANNEL(4);

        private int val;

        Platform(int val) {
            this.val = val;
        }

        public int val() {
            return this.val;
        }
    }

    /**
     * Time in milliseconds of the last accepted pay click; starting at 0 lets the first click
     * through the one-second guard.
     */
    private long clickPayTime = 0;
    private ProductData productData;
    private String game_extra;
    /**
     * PayType values from the intent's "type" extra, in the order the rows are shown.
     */
    private int[] arr_payTypes;
    private ArrayList<Yodo1CashierGridViewAdapter.PayTypeBean> data = new ArrayList<Yodo1CashierGridViewAdapter.PayTypeBean>();
    private int orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras productData stays null and the activity finishes below, so initConfig
        // never sees a null arr_payTypes.
        if (bundle != null) {
            productData = (ProductData) bundle.getSerializable("ProductData");

            if (productData != null) {
                YLog.d("Yodo1PayActivity productData : " + productData.toString());
            }

            game_extra = bundle.getString("game_extra");
            arr_payTypes = bundle.getIntArray("type");
            // 0 横屏、 1 竖屏
            orientation = bundle.getInt("orientation");
            // 1 is SCREEN_ORIENTATION_PORTRAIT and 0 is SCREEN_ORIENTATION_LANDSCAPE, so any value
            // other than 1 gives landscape.
            if (orientation == 1) {
                setRequestedOrientation(1);
            } else {
                setRequestedOrientation(0);
            }

            // A missing or empty list falls back to Alipay followed by WeChat.
            if (arr_payTypes == null || arr_payTypes.length == 0) {
                arr_payTypes = new int[2];
                arr_payTypes[0] = PayType.alipay.val();
                arr_payTypes[1] = PayType.wechat.val();
            }
        }
        // An absent product or an empty product id is reported as code 0 on the channel type, and
        // the screen closes before any layout is set.
        if (productData == null || TextUtils.isEmpty(productData.getProductId())) {
            YLog.e("Yodo1PayActivity, pay error... productId = null");
            Yodo1PayHelper.getInstance().purchased(0, "", null, PayType.channel);
            finish();
        } else {
            // initConfig fills data before initView builds the adapter on the same list, so the
            // grid shows every available method.
            initConfig();
            setContentView(RR.layout(this, "drateno_games_layout_pay"));
            initView();
            Window win = this.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the sheet takes the full width and the
            // content's height, anchored to the bottom.
            lp.width = -1;
            lp.height = -2;
            lp.gravity = Gravity.BOTTOM;
            win.setAttributes(lp);
            // Together with onTouchEvent, a tap outside the sheet neither finishes the screen nor
            // reaches the activity.
            this.setActivityFinishOnTouchOutside(false);
        }
    }

    @SuppressLint("NewApi")
    private void setActivityFinishOnTouchOutside(boolean flag) {
        this.setFinishOnTouchOutside(flag);
    }

    private void initConfig() {
        // Values keep their order from the intent. A value that matches no type, or whose channel
        // adapter is not loaded, adds no row. If none qualify, the grid is empty and the pay
        // button reports an unknown type.
        for (int i = 0; i < arr_payTypes.length; i++) {
            if (arr_payTypes[i] == PayType.alipay.val() && isChannelLoaded(PayType.alipay)) {
                Yodo1CashierGridViewAdapter.PayTypeBean bean = new Yodo1CashierGridViewAdapter.PayTypeBean();
                bean.image = RR.drawable(this, "drateno_sdk_cashier_paytype_icon_alipay");
                bean.name = RR.stringTo(this, "drateno_string_cashier_paytype_name_alipay");
                bean.payType = Platform.ALIPAY;
                data.add(bean);
            } else if (arr_payTypes[i] == PayType.wechat.val() && isChannelLoaded(PayType.wechat)) {
                Yodo1CashierGridViewAdapter.PayTypeBean bean = new Yodo1CashierGridViewAdapter.PayTypeBean();
                bean.image = RR.drawable(this, "drateno_sdk_cashier_paytype_icon_wechat");
                bean.name = RR.stringTo(this, "drateno_string_cashier_paytype_name_wechat");
                bean.payType = Platform.WECHAT;
                data.add(bean);
            } else if (arr_payTypes[i] == PayType.channel.val() && isChannelLoaded(PayType.channel)) {
                Yodo1CashierGridViewAdapter.PayTypeBean bean = new Yodo1CashierGridViewAdapter.PayTypeBean();
                bean.image = RR.drawable(this, "drateno_sdk_cashier_paytype_icon_channel");
                bean.name = RR.stringTo(this, "drateno_string_cashier_paytype_name_channel");
                bean.payType = Platform.CHANNEL;
                data.add(bean);
            }
        }
    }

    /**
     * A type counts as available only when the helper gives it a non-empty channel code and the
     * factory returns an adapter for that code.
     */
    private boolean isChannelLoaded(PayType payType) {
        String payChannelCode = Yodo1PayHelper.getInstance().getPayChannelCode(this, payType);
        ChannelAdapterBase channelAdapterBase = null;
        if (!TextUtils.isEmpty(payChannelCode)) {
            channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(payChannelCode);
        }
        return channelAdapterBase != null;
    }

    private void initView() {
        ImageButton btn_cancel = (ImageButton) findViewById(RR.id(this, "cashier_btn_exit"));
        Button btn_pay = (Button) findViewById(RR.id(this, "btn_cashier_pay"));
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the sheet reports code 2 on the channel type, the same as the back key.
                Yodo1PayHelper.getInstance().purchased(2, "", null, PayType.channel);
                finish();
            }
        });
        Yodo1PayCashierGridView gv_btns = (Yodo1PayCashierGridView) findViewById(RR.id(this, "cashier_gv_btns"));
        final Yodo1CashierGridViewAdapter adapter = new Yodo1CashierGridViewAdapter(
                this, data);
        gv_btns.setAdapter(adapter);
        // This listener only logs; the selection comes from the radio buttons in each row.
        gv_btns.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {
                YLog.d("item click, index = " + index);
            }
        });
        // A transparent selector hides the grid's default press highlight, so the radio button is
        // the only selection marker.
        gv_btns.setSelector(new ColorDrawable(0));

        /**
         * 发起支付
         */
        btn_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sheet closes only when callPay returns true; a click inside the one-second
                // guard or one made without a network keeps it open.
                if (callPay(adapter.getPayType())) {
                    finish();
                }
            }
        });
    }

    private boolean callPay(Platform payType) {
        // Example: a click 400 ms after the last accepted one gives a delay of 400 and is ignored
        // without updating clickPayTime, so the guard still counts from the accepted click.
        long delay = System.currentTimeMillis() - clickPayTime;
        if (delay < 1000) {
            return false;
        }
        // The time is recorded before the network check, so a click rejected for lack of network
        // still blocks further clicks for one second.
        clickPayTime = System.currentTimeMillis();
        if (!YNetWorkUtils.isNetworkConnected(Yodo1PayActivity.this)) {
            YToastUtils.showToast(Yodo1PayActivity.this, RR.stringTo(this,
                    "drateno_string_network_error"));
            return false;
        }
        // A null payType, as when the grid is empty, leaves _type null and takes the unknown-type
        // branch.
        PayType _type = null;
        if (payType == Platform.ALIPAY) {
            _type = PayType.alipay;
        } else if (payType == Platform.WECHAT) {
            _type = PayType.wechat;
        } else if (payType == Platform.CHANNEL) {
            _type = PayType.channel;
        }
        if (_type != null) {
            // An exception from startPay is reported as a failure (code 0), and the sheet closes.
            try {
                YLog.e("Yodo1PayActivity, callPay, payType = " + _type);
                Yodo1PayHelper.getInstance().startPay(Yodo1PayActivity.this, _type, productData, game_extra);
            } catch (Exception e) {
                e.printStackTrace();
                Yodo1PayHelper.getInstance().purchased(0, "", null, _type);
            }
        } else {
            YLog.e("Yodo1PayActivity, error, payType = unknown");
            Yodo1PayHelper.getInstance().purchased(0, "", null, PayType.channel);
            finish();
        }
        // Reached after a started pay, a failed start or an unknown type, so the caller closes the
        // sheet in each of these cases.
        return true;
    }

    @Override
    public void onBackPressed() {
        Yodo1PayHelper.getInstance().purchased(2, "", null, PayType.channel);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event is checked; a down outside the window plus the touch slop is
        // consumed, so it never reaches the default outside-touch handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutOfBounds(this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Coordinates are relative to the window, so points to its left or above it are negative.
     * Example: with a slop of 16 px, a touch at y = -10 counts as inside and y = -20 as outside.
     */
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context)
                .getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

}
