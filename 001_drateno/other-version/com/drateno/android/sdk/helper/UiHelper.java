/*
 * Runs the user-consent flow and forwards other UI actions to the channel's UI adapter.
 * showUserConsent calls getOnlineUserConsent, which posts a signed request to the online config
 * service and reduces its license list to links and versions for terms, privacy and child privacy.
 * These are compared with values in YSharedPreferences to choose the age dialog on first run, the
 * agreement dialog when an accepted version changed, or a direct callback. Both dialogs write
 * their results to the shared preference keys, and refusing the agreement dialog leads back to it
 * through RefuseClickListener.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1UserContentCallback;
import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YEncodeUtil;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.kit.YToastUtils;
import com.drateno.android.sdk.net.HttpYodo1Listener;
import com.drateno.android.sdk.net.Yodo1HttpManage;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfig;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.utils.LocaleUtils;
import com.drateno.android.sdk.utils.PolicyUrlUtils;
import com.drateno.android.sdk.view.seekbar.OnRangeChangedListener;
import com.drateno.android.sdk.view.seekbar.RangeSeekBar;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.adapter.function.UIAdapterBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiHelper {

    private static UiHelper instance;

    /**
     * Preference keys that carry consent state across launches. The age key is written only by the
     * age dialog. The version keys are written when a dialog is accepted or when showUserConsent
     * finds no change. The link keys are written by showUserConsent whenever the server switch is
     * on.
     */
    public static String ageKey = "drateno_usercontent_age";
    public static String termsVersionKey = "drateno_terms_version";
    public static String termsLinkKey = "drateno_terms_link";
    public static String policyVersionKey = "drateno_policy_version";
    public static String policyLinkKey = "drateno_policy_link";
    public static String childPolicyVersionKey = "drateno_childpolicy_version";
    public static String childPolicyLinkKey = "drateno_childpolicy_link";

    private UiHelper() {
    }

    /**
     * Creates the single instance on the first call and returns it afterwards; creation has no
     * locking.
     */
    public static UiHelper getInstance() {
        if (instance == null) {
            instance = new UiHelper();
        }
        return instance;
    }

    /**
     * @param context            上下文
     * @param userContentLimit   青少年年龄
     * @param terms              用户协议链接
     * @param termsVersion       用户协议版本
     * @param privacy            隐私协议链接
     * @param privacyVersion     隐私协议版本
     * @param childPrivacy       儿童隐私协议链接
     * @param childPrivacyVersion 儿童隐私协议版本
     * @param callback           回调
     */
    private void showUserContentDialog(Context context, int userContentLimit, String terms, String termsVersion,
                                       String privacy, String privacyVersion, String childPrivacy,
                                       String childPrivacyVersion, Yodo1UserContentCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View usercontentView = LayoutInflater.from(context)
                .inflate(RR.layout(context, "drateno_games_dialog_usercontent"), null);

        final TextView yearTextView = usercontentView.findViewById(RR.id(context, "drateno_dialog_uc_year"));
        final TextView messageTextView = usercontentView.findViewById(RR.id(context, "drateno_dialog_uc_msg"));
        Button button = usercontentView.findViewById(RR.id(context, "drateno_dialog_uc_confrim"));
        final Dialog dialog = builder.create();
        final AlertDialog alertDialog = (AlertDialog) dialog;
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and that layout would otherwise take the place of the
        // inflated view.
        dialog.show();
        dialog.getWindow().setContentView(usercontentView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Not cancelable, so a back press cannot dismiss the age dialog without an answer.
        dialog.setCancelable(false);

        // The seek bar only updates the year text; nothing is stored until confirm is pressed.
        RangeSeekBar rangeSeekBar = usercontentView.findViewById(RR.id(context, "drateno_dialog_uc_seekbar"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year text starts at "0" and changes only when the seek bar moves, so "0"
                // counts as no age picked; the user gets a toast and the dialog stays open.
                if (yearTextView.getText().toString().equals("0")) {
                    YToastUtils.showToast(context, RR.stringTo(context, "drateno_string_uc_selecTage"));
                } else {
                    alertDialog.dismiss();
                    // The shown text always comes from Math.round, so it parses as an int.
                    int year = Integer.parseInt(yearTextView.getText().toString());

                    //记录年龄
                    YSharedPreferences.put(context, ageKey, yearTextView.getText().toString());
                    // Only versions are stored here; showUserConsent already stored the links
                    // before opening this dialog.
                    YSharedPreferences.put(context, termsVersionKey, termsVersion);
                    YSharedPreferences.put(context, policyVersionKey, privacyVersion);
                    YSharedPreferences.put(context, childPolicyVersionKey, childPrivacyVersion);

                    if (null != callback) {
                        // Reports the picked age, with the switch as true.
                        callback.onResult(true, year, userContentLimit, terms, termsVersion,
                                privacy, privacyVersion, childPrivacy, childPrivacyVersion);
                    }
                }
            }
        });
        // The initial value, which the confirm button treats as unanswered.
        yearTextView.setText("0");
        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Only the left thumb value is used, rounded to whole years: for example, 12.6
                // shows 13 and 12.4 shows 12.
                yearTextView.setText(Math.round(min) + "");
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        //隐私协议高亮显示
        String content = RR.stringTo(context, "drateno_string_uc_msg");
        // Trimmed so that whitespace around the resource text does not stop the phrase from
        // matching inside the message.
        String strTerm = RR.stringTo(context, "drateno_string_protocol_term").trim();
        String strChildPrivacy = RR.stringTo(context, "drateno_string_protocol_childprivacy").trim();
        String strPrivacy = RR.stringTo(context, "drateno_string_protocol_privacy").trim();

        // The message is cut around the three link phrases, which must appear in the order terms,
        // child privacy, privacy; split treats each phrase as a regular expression. With phrases
        // T, C and P, the text "ATBCDPE" gives strStart A, strMid B, strMid1 D and strEnd E. If a
        // phrase is missing, or nothing follows P (split drops trailing empty strings), strings[1]
        // does not exist and an exception is thrown.
        String[] strings = content.split(strTerm);
        String strStart = strings[0];

        strings = strings[1].split(strChildPrivacy);

        String strMid = strings[0];

        strings = strings[1].split(strPrivacy);

        String strMid1 = strings[0];
        String strEnd = strings[1];
        // The message is rebuilt from the plain pieces, with each phrase appended in its original
        // place as a clickable span.
        messageTextView.setText(strStart);
        SpannableString spannableString = new SpannableString(strTerm);
        // The span opens the terms URL from PolicyUrlUtils, not the terms link passed in; the
        // passed links reach only the callback.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Yodo1GameUtils.openWebPage(PolicyUrlUtils.getUserTermsUrl(context), "{}");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drawn red and underlined to mark the phrase as a link.
                ds.setColor(Color.RED);
                ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                ds.setAntiAlias(true);
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTextView.append(spannableString);
        messageTextView.append(new SpannableString(strMid));

        SpannableString spannableString2 = new SpannableString(strChildPrivacy);
        spannableString2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Yodo1GameUtils.openWebPage(PolicyUrlUtils.getChildPrivacyUrl(context), "{}");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.RED);
                ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                ds.setAntiAlias(true);
            }
        }, 0, spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTextView.append(spannableString2);
        messageTextView.append(new SpannableString(strMid1));

        SpannableString spannableString1 = new SpannableString(strPrivacy);
        spannableString1.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                Yodo1GameUtils.openWebPage(PolicyUrlUtils.getPrivacyUrl(context), "{}");
            }

            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(Color.RED);
                textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textPaint.setAntiAlias(true);
            }
        }, 0, spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageTextView.append(spannableString1);
        messageTextView.append(new SpannableString(strEnd));

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so the
        // phrases would open nothing.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Returning true consumes long presses on the message.
        messageTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    /**
     * 协议变更对话框
     *
     * @param context            上下文
     * @param age                用户年龄
     * @param userContentLimit   青少年年龄
     * @param terms              用户协议链接
     * @param termsVersion       用户协议版本
     * @param privacy            隐私协议链接
     * @param privacyVersion     隐私协议版本
     * @param childPrivacy       儿童隐私协议链接
     * @param childPrivacyVersion 儿童隐私协议版本
     * @param callback           回调
     */
    final void showAgreementDialog(Context context, final int age, final int userContentLimit,
                                   final String terms, final String termsVersion, final String privacy,
                                   final String privacyVersion, final String childPrivacy,
                                   final String childPrivacyVersion, final Yodo1UserContentCallback callback) {
        // Unlike the age dialog, cancelability is set on the builder and showing is guarded. If
        // showing or setting up the window throws, the method logs and returns, and the callback
        // is not called.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        final View usercontentView = LayoutInflater.from(context)
                .inflate(RR.layout(context, "drateno_games_dialog_agreement"), null);

        final TextView messageTextView = usercontentView.findViewById(RR.id(context, "drateno_dialog_agree_prompt"));
        Button okButton = usercontentView.findViewById(RR.id(context, "drateno_dialog_agree_confrim"));
        Button refuseButton = usercontentView.findViewById(RR.id(context, "drateno_dialog_agree_refuse"));
        final Dialog dialog = builder.create();
        final AlertDialog alertDialog = (AlertDialog) dialog;
        try {
            dialog.show();
            dialog.getWindow().setContentView(usercontentView);
            dialog.getWindow().setGravity(Gravity.CENTER);
        } catch (Exception e) {
            YLog.e("[Yodo1UIHelper]", "dialog can't show,activiy not exist.");
            return;
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting stores the new versions; showUserConsent stored only the new links
                // before opening this dialog.
                alertDialog.dismiss();
                YSharedPreferences.put(context, termsVersionKey, termsVersion);
                YSharedPreferences.put(context, policyVersionKey, privacyVersion);
                YSharedPreferences.put(context, childPolicyVersionKey, childPrivacyVersion);

                // Reports the age that showUserConsent passed in, which is the stored one, with
                // the switch as true.
                if (null != callback) {
                    callback.onResult(true, age, userContentLimit, terms, termsVersion,
                            privacy, privacyVersion, childPrivacy, childPrivacyVersion);
                }
            }
        });
        // Refusal reports nothing to the callback; the listener keeps every argument so that this
        // same dialog can be rebuilt after the confirmation.
        refuseButton.setOnClickListener(new RefuseClickListener(this, alertDialog, context, age, userContentLimit, terms, termsVersion,
                privacy, privacyVersion, childPrivacy, childPrivacyVersion, callback)
        );

        //隐私协议高亮显示
        String content = RR.stringTo(context, "drateno_string_uc_msg");
        String strTerm = RR.stringTo(context, "drateno_string_protocol_term").trim();
        String strChildPrivacy = RR.stringTo(context, "drateno_string_protocol_childprivacy").trim();
        String strPrivacy = RR.stringTo(context, "drateno_string_protocol_privacy").trim();

        // The same split as in the age dialog on the same message resource, so the same order and
        // presence rules for the three phrases apply.
        String[] strings = content.split(strTerm);
        String strStart = strings[0];

        strings = strings[1].split(strChildPrivacy);

        String strMid = strings[0];

        strings = strings[1].split(strPrivacy);

        String strMid1 = strings[0];
        String strEnd = strings[1];

        messageTextView.setText(strStart);
        SpannableString spannableString = new SpannableString(strTerm);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Yodo1GameUtils.openWebPage(PolicyUrlUtils.getUserTermsUrl(context), "{}");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.RED);
                ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                ds.setAntiAlias(true);
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTextView.append(spannableString);
        messageTextView.append(new SpannableString(strMid));

        SpannableString spannableString2 = new SpannableString(strChildPrivacy);
        spannableString2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Yodo1GameUtils.openWebPage(PolicyUrlUtils.getChildPrivacyUrl(context), "{}");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.RED);
                ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                ds.setAntiAlias(true);
            }
        }, 0, spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTextView.append(spannableString2);
        messageTextView.append(new SpannableString(strMid1));

        SpannableString spannableString1 = new SpannableString(strPrivacy);
        spannableString1.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                Yodo1GameUtils.openWebPage(PolicyUrlUtils.getPrivacyUrl(context), "{}");
            }

            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(Color.RED);
                textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textPaint.setAntiAlias(true);
            }
        }, 0, spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageTextView.append(spannableString1);
        messageTextView.append(new SpannableString(strEnd));
        // Needed for taps on the spans to reach their onClick handlers.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        messageTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    public void exit(Activity activity, ChannelSDKPayCallback callback) {
        YLog.i("[Yodo1UIHelper]", "exit call.activity:" + activity + " callback:" + callback);
        Runnable startTimerTask = new ExitRunnable(this, activity, callback);
        // Runs the exit flow at once when already on the main thread, and otherwise posts it with
        // runOnUiThread, so ExitRunnable and any dialog it shows run on the UI thread.
        if ((Looper.myLooper() == Looper.getMainLooper()))
            startTimerTask.run();
        else {
            activity.runOnUiThread(startTimerTask);
        }
    }


    /**
     * More Game
     */
    public void moreGame(Activity activity) {
        YLog.i("[Yodo1UIHelper]", " moreGame call ...");
        // Posted through runOnUiThread, which runs it at once when called on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Finds the adapter by the builder's channel code, unlike exit, which reads the
                // code from the activity through YSdkUtils. With no UI adapter nothing happens.
                UIAdapterBase uiAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode()).getUIAdapter();
                if (uiAdapterBase != null)
                    uiAdapterBase.moreGame(activity);
            }
        });
    }

    /**
     * 是否有跳转游戏的机制
     */
    public boolean hasMoreGame() {
        YLog.i("[Yodo1UIHelper]", " hasMoreGame call ...");
        UIAdapterBase uiAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode()).getUIAdapter();
        // Reports false when the channel has no UI adapter.
        if (uiAdapterBase != null)
            return uiAdapterBase.hasMoreGame();
        return false;
    }

    /**
     * 打开社区
     */
    public void openCommunity(final Activity activity, final ChannelSDKPayCallback callback) {
        YLog.i("[Yodo1UIHelper]", " openCommunity call ...");
        // The callback is handed to the UI adapter unchanged; with no UI adapter it is never
        // called.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                UIAdapterBase uiAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode()).getUIAdapter();
                if (uiAdapterBase != null)
                    uiAdapterBase.openCommunity(activity, callback);
            }
        });
    }

    /**
     * 是否有社区
     */
    public boolean hasCommunity() {
        YLog.i("[Yodo1UIHelper]", " hasCommunity call ...");
        UIAdapterBase uiAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode()).getUIAdapter();
        // False when the channel has no UI adapter.
        if (uiAdapterBase != null)
            return uiAdapterBase.hasCommunity();
        return false;
    }

    /**
     * open a bbs
     */
    public boolean openBBS(final Activity activity) {
        YLog.i("[Yodo1UIHelper]", " hasCommunity call ...");
        UIAdapterBase uiAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode()).getUIAdapter();
        // Returns false in every case, so the result does not tell whether anything opened. Unlike
        // openCommunity, it runs on the caller's thread.
        if (uiAdapterBase != null)
            uiAdapterBase.openBBS(activity);
        return false;
    }

    /**
     * open a open feedback
     */
    public boolean openFeedback(final Activity activity) {
        YLog.i("[Yodo1UIHelper]", " openFeedback call ...");
        UIAdapterBase uiAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode()).getUIAdapter();
        // Like openBBS, it runs on the caller's thread and returns false in every case.
        if (uiAdapterBase != null)
            uiAdapterBase.openFeedback(activity);
        return false;
    }

    /**
     * 获取在线参数
     */
    public void getOnlineUserConsent(final Yodo1UserContentCallback callback) {

        // Posts to the license endpoint under the online config URL and turns the reply into a
        // callback call on both the success and the failure path. The callback is called without a
        // null check.
        String onlineUrl = Yodo1OnlineConfig.getInstance().getOnlineConfigUrl();
        String targetUrl =  onlineUrl +"/config/userLicense/getInfo";
        JSONObject parames = new JSONObject();
        // Alias of parames used for the post, so the fields put below are what gets sent.
        final JSONObject data = parames;
        final Activity activity = Yodo1Builder.getInstance().getActivity();
        String game_appkey = Yodo1Builder.getInstance().getGameAppkey();
        try {
            // The timestamp is sent as a field and also goes into the signature.
            String timestamp = System.currentTimeMillis() + "";
            // The signature is the MD5 of the app key, SDK version, publish code, timestamp and a
            // fixed suffix, joined in that order. The first four values are also sent as fields,
            // with the publish code under channel_code.
            String md5 = game_appkey + YSdkUtils.getSdkVersion(activity) + YSdkUtils.getPublishCode(activity) + timestamp + "SIGN_SALT_PLACEHOLDER";
            String sign = YEncodeUtil.MD5Encode(md5);
            parames.put("game_appkey", game_appkey);
            parames.put("game_version", YAppUtils.getVersionName(activity));
            parames.put("channel_code", YSdkUtils.getPublishCode(activity));
            parames.put("sdk_version", YSdkUtils.getSdkVersion(activity));
            parames.put("sdk_type", YSdkUtils.getSdkType(activity));
            parames.put("timestamp", timestamp);
            parames.put("sign", sign);
        } catch (JSONException e) {
            YLog.i("[Yodo1UIHelper]", "getOnlineUserConsent", e);
        }
        Yodo1HttpManage.getInstance().post(targetUrl, data, new HttpYodo1Listener() {
            @Override
            public void onSuccess(int statusCode, String responseString, JSONObject response) {
                // Missing values take the optInt and optBoolean defaults: an absent
                // child_age_limit gives 0 and an absent open_switch gives false.
                JSONObject data = response.optJSONObject("data");

                int userContentLimit = data.optInt("child_age_limit");
                boolean open_switch = data.optBoolean("open_switch");

                JSONArray license_info = data.optJSONArray("license_info");
                String termsLinkurl = "";
                String termsVersion = "";
                String privatelinkurl = "";
                String privateVersion = "";
                String childpolicyurl = "";
                String childpolicyVersion = "";

                // Each entry is matched by license_name. "default" fills the terms values,
                // "privacy" the privacy values and "childPrivacy" the child-privacy values. Other
                // names are ignored, and a later entry with the same name overwrites an earlier
                // one.
                for (int i = 0; i < license_info.length(); i++) {
                    JSONObject object = null;
                    try {
                        object = license_info.getJSONObject(i);
                    } catch (Exception e) {
                        YLog.i("[Yodo1UIHelper]", "getOnlineUserConsent", e);
                    }
                    if (null == object)
                        continue;
                    String license_name = object.optString("license_name");
                    if (license_name.equals("default")) {
                        termsVersion = object.optString("license_version");
                        JSONObject links = object.optJSONObject("links");
                        // The link is chosen by the device language code, falling back to the
                        // "default" key. For example, with language "fr" and links holding only
                        // "en" and "default", optString gives an empty string for "fr", so the
                        // "default" URL is used.
                        termsLinkurl = links.optString(LocaleUtils.getCurrentLocale(activity).getLanguage());
                        if(TextUtils.isEmpty(termsLinkurl)){
                            termsLinkurl = links.optString("default");
                        }
                    }
                    if (license_name.equals("privacy")) {
                        privateVersion = object.optString("license_version");
                        JSONObject links = object.optJSONObject("links");
                        privatelinkurl = links.optString(LocaleUtils.getCurrentLocale(activity).getLanguage());
                        if(TextUtils.isEmpty(privatelinkurl)){
                            privatelinkurl = links.optString("default");
                        }
                    }

                    if (license_name.equals("childPrivacy")) {
                        childpolicyVersion = object.optString("license_version");
                        JSONObject links = object.optJSONObject("links");
                        childpolicyurl = links.optString(LocaleUtils.getCurrentLocale(activity).getLanguage());
                        if(TextUtils.isEmpty(childpolicyurl)){
                            childpolicyurl = links.optString("default");
                        }
                    }
                }
                // An empty license list is reported with the switch off, age and limit 0, and null
                // links and versions, even when open_switch was true.
                if (license_info.length() == 0) {
                    callback.onResult(false, 0, 0, null, null, null, null, null, null);
                } else {
                    // The age is always 0 here; showUserConsent later supplies the stored or
                    // picked age.
                    callback.onResult(open_switch, 0, userContentLimit, termsLinkurl, termsVersion, privatelinkurl, privateVersion, childpolicyurl, childpolicyVersion);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                // On failure the switch is reported as off, the links fall back to the
                // PolicyUrlUtils URLs and every version is null.
                String terms = PolicyUrlUtils.getUserTermsUrl(activity);
                String privacy = PolicyUrlUtils.getPrivacyUrl(activity);
                String chidPrivacy = PolicyUrlUtils.getChildPrivacyUrl(activity);
                callback.onResult(false, 0, 0, terms, null, privacy, null, chidPrivacy, null);
            }
        });
    }


    /**
     * 展示隐私
     */
    public void showUserConsent(final Yodo1UserContentCallback callback) {
        YLog.i("[Yodo1UIHelper]", "showUserConsent.");
        // Decides from the online result and the stored state whether a dialog is needed. The
        // caller's callback is reached either at once or when a dialog is accepted.
        getOnlineUserConsent(new Yodo1UserContentCallback() {
            @Override
            public void onResult(boolean switchFlag, int age, int childAgeLimit, String termsUrl, String termsVersion, String privacyUrl, String privacyVersion, String childPrivacyUrl, String childPrivacyVersion) {
                YLog.i("[Yodo1UIHelper]", "showUserConsent getOnlineUserConsent done." + "openSwitch:" + switchFlag);
                // The dialogs are shown on whatever activity the builder currently holds.
                Activity activity = Yodo1Builder.getInstance().getActivity();

                // The version keys hold the versions the user last accepted; they are written only
                // when a dialog is accepted or nothing changed.
                String localAge = YSharedPreferences.getString(activity, ageKey);
                String localTermsVersion = YSharedPreferences.getString(activity, termsVersionKey);
                String localPrivacyVersion = YSharedPreferences.getString(activity, policyVersionKey);
                String localChildPrivacyVersion = YSharedPreferences.getString(activity, childPolicyVersionKey);

                YLog.i("[Yodo1UIHelper]", "showUserConsent,localAge:" + localAge + " localTermsVer:" + localTermsVersion + " localPrivacyVer:" + localPrivacyVersion + " localChildVer:" + localChildPrivacyVersion);

                // When the switch is on, the server's links always replace the stored ones before
                // any dialog decision.
                if (switchFlag) {
                    //更新协议链接
                    YSharedPreferences.put(activity, termsLinkKey, termsUrl);
                    YSharedPreferences.put(activity, policyLinkKey, privacyUrl);
                    YSharedPreferences.put(activity, childPolicyLinkKey, childPrivacyUrl);

                    // No stored age means the age dialog was never confirmed, so it is shown
                    // whatever the versions are. Otherwise the agreement dialog opens only when a
                    // stored version is non-empty and differs from the server's: stored terms "2"
                    // against server "3" opens it. An empty stored version never does; in that
                    // case the server versions are simply stored and the caller gets a result at
                    // once.
                    if (TextUtils.isEmpty(localAge)) {
                        //无年龄记录，没有做过操作,显示
                        showUserContentDialog(activity, childAgeLimit, termsUrl, termsVersion, privacyUrl, privacyVersion, childPrivacyUrl, childPrivacyVersion, callback);
                    } else {
                        //有记录，非第一次操做
                        int year = Integer.parseInt(localAge);
                        //判断协议是否有更改
                        if (((!TextUtils.isEmpty(localTermsVersion)) && (!TextUtils.equals(localTermsVersion, termsVersion)))
                                || ((!TextUtils.isEmpty(localPrivacyVersion)) && (!TextUtils.equals(localPrivacyVersion, privacyVersion)))
                                || ((!TextUtils.isEmpty(localChildPrivacyVersion)) && (!TextUtils.equals(localChildPrivacyVersion, childPrivacyVersion)))) {
                            //协议有变更,显示
                            showAgreementDialog(activity, year, childAgeLimit, termsUrl, termsVersion, privacyUrl, privacyVersion, childPrivacyUrl, childPrivacyVersion, callback);
                        } else {
                            //更新版本号记录
                            YSharedPreferences.put(activity, termsVersionKey, termsVersion);
                            YSharedPreferences.put(activity, policyVersionKey, privacyVersion);
                            YSharedPreferences.put(activity, childPolicyVersionKey, childPrivacyVersion);
                            //无更改，直接回调版本和其它参数
                            if (null != callback) {
                                // The switch is reported as true, with the stored age parsed from
                                // its saved string.
                                callback.onResult(true, year, childAgeLimit, termsUrl, termsVersion, privacyUrl, privacyVersion, childPrivacyUrl, childPrivacyVersion);
                            }
                        }
                    }

                } else {
                    if (null != callback) {
                        // With the switch off, no dialog is shown, nothing is stored, and the age
                        // is reported as 100 rather than any stored value.
                        callback.onResult(false, 100, childAgeLimit, termsUrl, termsVersion, privacyUrl, privacyVersion, childPrivacyUrl, childPrivacyVersion);
                    }
                }
            }
        });
    }


}
