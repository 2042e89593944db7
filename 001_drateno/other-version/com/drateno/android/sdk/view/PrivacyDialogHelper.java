/*
 * Shows a consent dialog that cannot be cancelled. Its message embeds three tappable policy links,
 * and the user's choice is reported through a Callback. show builds the styled text, opens the
 * dialog, then calls adjustDialogWindow. That method sizes the window to the screen, styles the
 * title and message views, and caps the scrolling content height once layout settles, before
 * giving TV focus to the agree button. The dialog and callback live in fields so dismiss and
 * showExitConfirm can reach them later.
 */
package com.drateno.android.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YDeviceUtils;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.utils.PrivacyLinks;
import com.drateno.suit.R;

/**
 * Drateno SDK 隐私政策对话框帮助类
 */
public class PrivacyDialogHelper {

    /**
     * Used for resources, device checks and as the dialog host; the exit path only finishes
     * something when this is an Activity.
     */
    private Context context;

    /**
     * Most recently shown consent dialog, replaced on each show; null before the first show, which
     * makes dismiss and adjustDialogWindow do nothing.
     */
    private PrivacyAlertDialog dialogBuilder;

    /**
     * Kept by show so showExitConfirm can reopen the consent dialog with the same callback.
     */
    private Callback listener;

    public PrivacyDialogHelper(Context context2) {
        context = context2;
    }

    /**
     * Acts only on TV devices, and only when the agree button exists and is visible. Posting
     * defers the focus request until queued layout work has run, and isShown rechecks that the
     * button is still on screen then.
     */
    private void requestTvFocus() {
        if (!YDeviceUtils.isTvDevice(context) || dialogBuilder == null) {
            return;
        }
        Button btnOk = dialogBuilder.getPositiveButton();
        if (btnOk == null || btnOk.getVisibility() != View.VISIBLE) {
            return;
        }
        btnOk.post(() -> {
            if (btnOk.isShown()) {
                btnOk.requestFocus();
            }
        });
    }

    /**
     * Starts from a SpannableStringBuilder because appending the link SpannableStrings to a plain
     * StringBuilder would drop their ClickableSpans. The three links sit in one sentence separated
     * by list punctuation, followed by plain paragraphs.
     */
    private CharSequence buildPrivacyText(Context context) {
        String privacyUrl = PrivacyLinks.getPrivacyPolicyUrl(context);
        String childPrivacyUrl = PrivacyLinks.getChildrenPrivacyUrl(context);
        String serviceUrl = PrivacyLinks.getUserAgreementUrl(context);

        SpannableString privacyLink = createLinkSpan("《隐私政策》", privacyUrl);
        SpannableString childPrivacyLink = createLinkSpan("《儿童隐私保护指引》", childPrivacyUrl);
        SpannableString serviceLink = createLinkSpan("《用户协议》", serviceUrl);

        StringBuilder content = new StringBuilder();
        content.append("感谢您对本游戏的喜爱。在使用我们的服务前，请您仔细阅读");
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
        stringBuilder.append(privacyLink);
        stringBuilder.append("、").append(childPrivacyLink);
        stringBuilder.append("和").append(serviceLink);
        stringBuilder.append("（点击查看最新内容）的相关条款。");
        stringBuilder.append("请您特别注意协议中免除或限制我们责任的条款、对您权利进行限制的条款，以及争议解决方式和司法管辖的条款。\n\n");
        stringBuilder.append("我们将严格遵守相关法律法规，收集并使用您的个人信息，并严格保护您的个人信息，以便为您提供更好的服务。\n\n");
        stringBuilder.append("如您已详细阅读并同意上述协议，请点击\"同意\"开始使用我们的服务。");
        return stringBuilder;
    }

    /**
     * The span covers the whole text from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps text later
     * inserted at either edge from becoming part of the link.
     */
    private SpannableString createLinkSpan(String text, String url) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Yodo1GameUtils.openWebPage(url, "{}");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Calling super first keeps default link styling, then underline, a fixed color
                // and no shadow are forced on top.
                super.updateDrawState(ds);
                ds.setUnderlineText(true);         //下划线
                ds.setColor(Color.parseColor("#007AFF"));
                ds.clearShadowLayer();
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private int dpToPx(float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Rounds to the nearest pixel, e.g. 20dp at density 2.75 gives 55 + 0.5 = 55.5, truncated to
     * 55.
     */
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public void show(Callback callback) {
        this.listener = callback;
        CharSequence content = buildPrivacyText(context);
        dialogBuilder = new PrivacyAlertDialog(context);
        dialogBuilder.setTitle(RR.stringTo(context, "drateno_string_permission_cntitle"))
                .setMessage(content)
                .setPositiveButton(RR.string(context, "drateno_string_agree"), view -> {
                    if (callback != null) {
                        callback.onAgree();
                    }
                    dismiss();
                })
                .setNegativeButton(RR.string(context, "drateno_string_disagree"), view -> {
                    dismiss();
                    if (callback != null) {
                        callback.onDisagree();
                    }
                })
                .setCancelable(false)
                .show();
        // Runs after show because the dialog window and its title and message views are only
        // available then.
        adjustDialogWindow();
    }

    public void adjustDialogWindow() {
        if (dialogBuilder == null) return;
        Dialog dialog = dialogBuilder.getDialog();
        if (dialog == null || dialog.getWindow() == null) return;

        Window window = dialog.getWindow();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Width is a share of the screen, e.g. 1920 wide in landscape gives 1920 * 0.85 = 1632
        // pixels.
        boolean isLandscape = metrics.widthPixels > metrics.heightPixels;

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout((int) (metrics.widthPixels * (isLandscape ? 0.85 : 0.9)),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        TextView titleView = (TextView) window.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(dpToPx(20), dpToPx(24), dpToPx(20), dpToPx(8));
        }

        TextView messageView = (TextView) window.findViewById(R.id.message);
        if (messageView != null) {
            // Without LinkMovementMethod the ClickableSpans in the message never receive taps. The
            // highlight is tinted on TV and transparent elsewhere.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            if (YDeviceUtils.isTvDevice(context)) {
                messageView.setHighlightColor(Color.parseColor("#33007AFF"));
            } else {
                messageView.setHighlightColor(Color.TRANSPARENT);
            }
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            messageView.setLineSpacing(0, 1.3f);
            messageView.setTextColor(Color.parseColor("#333333"));
            messageView.setFocusable(true);
        }

        View contentContainer = dialogBuilder.getContentView();
        if (contentContainer instanceof ScrollView) {
            final ScrollView scrollView = (ScrollView) contentContainer;
            // A portrait screen 2400 pixels high caps content at 2400 * 0.7 = 1680 pixels.
            final int maxContentHeight = (int) (metrics.heightPixels * (isLandscape ? 0.6f : 0.7f));

            // Reset to wrap content first, then cap the height once the content has been measured
            scrollView.post(() -> {
                ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                scrollView.setLayoutParams(params);

                scrollView.post(() -> {
                    // With no child the height counts as 0, which falls through to wrap content.
                    int contentHeight = scrollView.getChildCount() > 0
                            ? scrollView.getChildAt(0).getMeasuredHeight()
                            : 0;

                    // Content measuring 2000 against a 1680 cap is clamped and scrolls; content
                    // measuring 900 keeps wrap content.
                    if (contentHeight > maxContentHeight) {
                        params.height = maxContentHeight;
                    } else {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    scrollView.setLayoutParams(params);
                    scrollView.requestLayout();

                    if (messageView != null) {
                        messageView.requestLayout();
                    }

                    // Focus is requested only after the final size is set; the else branch below
                    // does it at once when there is no ScrollView to resize.
                    requestTvFocus();
                });
            });
        } else {
            requestTvFocus();
        }
    }

    /**
     * Second, non-cancellable prompt: one button reopens the consent dialog, the other finishes
     * the host Activity.
     */
    public void showExitConfirm() {
        PrivacyAlertDialog mDialogBuilder = new PrivacyAlertDialog(context);
        mDialogBuilder.setMessage(RR.string(context, "drateno_string_privacyneed")).setCancelable(false)
                .setPositiveButton(RR.string(context, "drateno_string_exit_yes"), view -> {
                    mDialogBuilder.dismiss();
                    // Without a stored listener this button only closes the prompt.
                    if (null != listener)
                        show(listener);
                })
                .setNegativeButton(RR.string(context, "drateno_string_exit_no"), view -> {
                    mDialogBuilder.dismiss();
                    // With a non-Activity context nothing is finished and the prompt simply
                    // closes.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }).show();
    }

    public void dismiss() {
        if (null != dialogBuilder) {
            dialogBuilder.dismiss();
        }
    }

    /**
     * ScrollView whose height never exceeds maxHeight once it is set above zero.
     */
    public static class MaxHeightScrollView extends ScrollView {

        private int maxHeight;

        public MaxHeightScrollView(Context context) {
            super(context);
        }

        public MaxHeightScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            // requestLayout makes the new cap take effect on the next measure pass.
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Zero or negative leaves measuring unchanged. Otherwise a parent offering 1200 with a
            // cap of 800 measures with AT_MOST 800.
            if (maxHeight > 0) {
                final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                final int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        Math.min(heightSize, maxHeight),
                        MeasureSpec.AT_MOST
                );
                super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * onAgree fires while the dialog is still open; onDisagree fires after it is dismissed.
     */
    public interface Callback {

        void onAgree();

        void onDisagree();
    }
}
