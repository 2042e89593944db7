/*
 * Shows a non-cancelable picker of share platforms built from the list given to the constructor,
 * and reports the outcome through two abstract hooks that a subclass supplies. show() builds the
 * dialog with one grid item per platform in list order. It wires the exit button to onCancel and a
 * grid tap to onTypeSelected; both paths dismiss the dialog and null the field before calling the
 * hook. The dialog field is null until show() runs, and again after either path closes it.
 */
package com.drateno.sdk.share;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.view.Yodo1CashierGridView;
import com.drateno.sdk.share.constants.Yodo1SNSType;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareSelectDialog {

    private final Context context;

    /**
     * Set by show() and reset to null on dismissal, so the listeners' null checks keep a second
     * click from dismissing twice.
     */
    protected AlertDialog dialog;

    private final List<Yodo1SNSType> shareTypes;

    public ShareSelectDialog(Context context, List<Yodo1SNSType> shareTypes) {
        this.context = context;
        this.shareTypes = shareTypes;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context).create();
        // With cancelable off, the back key and outside taps do not close the picker; it closes
        // through the exit button or a platform tap.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        // The layout is set after show() because AlertDialog installs its own content when first
        // shown and would replace an earlier setContentView.
        window.setContentView(RR.layout(context, "drateno_games_layout_share"));
        ((ImageButton) window.findViewById(RR.id(context, "cashier_btn_share_exit"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                ShareSelectDialog.this.onCancel();
            }
        });
        Yodo1CashierGridView gridView = (Yodo1CashierGridView) window.findViewById(RR.id(context, "cashier_gv_btns_share"));
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ArrayList<ShareTypeAdapter.ShareTypeItem> items = new ArrayList<ShareTypeAdapter.ShareTypeItem>();

        // Items follow the order of shareTypes, which keeps grid positions aligned with
        // adapter.getType. Types without a branch below, such as Messager and Douyin, keep iconRes
        // 0 and a null label.
        for (int i = 0; i < shareTypes.size(); i++) {
            final Yodo1SNSType type = shareTypes.get(i);
            YLog.i("yodo1share, 初始化对话框按钮" + i + ", type = " + type);
            ShareTypeAdapter.ShareTypeItem item = new ShareTypeAdapter.ShareTypeItem();
            item.type = type;
            if (type == Yodo1SNSType.Yodo1SNSTypeSinaWeibo) {
                item.iconRes = RR.drawable(context, "drateno_sdk_share_icon_sinaweibo");
                item.label = RR.stringTo(context, "drateno_string_share_sina");
            } else if (type == Yodo1SNSType.Yodo1SNSTypeWeixinContacts) {
                item.iconRes = RR.drawable(context, "drateno_sdk_share_icon_wechat");
                item.label = RR.stringTo(context, "drateno_string_share_wechat");
            } else if (type == Yodo1SNSType.Yodo1SNSTypeWeixinMoments) {
                item.iconRes = RR.drawable(context, "drateno_sdk_share_icon_wechatmoments");
                item.label = RR.stringTo(context, "drateno_string_share_moments");
            } else if (type == Yodo1SNSType.Yodo1SNSTypeTencentQQ) {
                item.iconRes = RR.drawable(context, "drateno_sdk_share_icon_qq");
                item.label = RR.stringTo(context, "drateno_string_share_qq");
            } else if (type == Yodo1SNSType.Yodo1SNSTypeFacebook) {
                item.iconRes = RR.drawable(context, "drateno_sdk_share_icon_facebook");
                item.label = RR.stringTo(context, "drateno_string_share_facebook");
            } else if (type == Yodo1SNSType.Yodo1SNSTypeInstagram) {
                item.iconRes = RR.drawable(context, "drateno_sdk_share_icon_instagram");
                item.label = RR.stringTo(context, "drateno_string_share_instagram");
            } else if (type == Yodo1SNSType.Yodo1SNSTypeTwitter) {
                item.iconRes = RR.drawable(context, "drateno_sdk_share_icon_twitter");
                item.label = RR.stringTo(context, "drateno_string_share_twitter");
            }
            items.add(item);
        }

        final ShareTypeAdapter adapter = new ShareTypeAdapter(context, items);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // pos is the tapped grid position, mapped back to the type through the adapter.
                Yodo1SNSType selectedType = adapter.getType(pos);
                ShareSelectDialog.this.onTypeSelected(selectedType);
            }
        });
    }

    /**
     * Called after the dialog is dismissed, with the type of the tapped item.
     */
    protected abstract void onTypeSelected(Yodo1SNSType selectedType);

    /**
     * Called after the exit button dismisses the dialog.
     */
    protected abstract void onCancel();
}
