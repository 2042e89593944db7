/*
 * Routes game UI requests (exit, more games, community, BBS, feedback) to the UI adapter of the
 * current channel, and runs the user-consent flow. Each UI method gets a channel code, asks the
 * adapter factory for that channel's adapter and then its UI adapter, and either delegates to it
 * or falls back: exit shows a default dialog, and the others do nothing. The consent flow starts
 * in showUserConsent, which reads the saved age and license versions from shared preferences and
 * fetches the online license config through getOnlineUserConsent. It then either reports the
 * result at once or shows the age dialog or the agreement dialog. Both dialogs save the accepted
 * versions and links under the same preference keys that showUserConsent compares against on later
 * calls.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.drateno.android.sdk.utils.YPrivacyUtils;
import com.drateno.android.sdk.utils.Yodo1LocaleUtils;
import com.drateno.android.sdk.view.Yodo1ExitDialog;
import com.drateno.android.sdk.view.seekbar.OnRangeChangedListener;
import com.drateno.android.sdk.view.seekbar.RangeSeekBar;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.function.UIAdapterBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI助手类，用于UI页面的逻辑处理
 *
 */
public class Yodo1UIHelper {

    /**
     * Log tag used by most log calls in this class.
     */
    private static final String Tag = "[Yodo1UIHelper]";

    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static Yodo1UIHelper instance;

    /**
     * Preference key for the chosen age, stored as the decimal text of the dialog's age label. An
     * empty value means no age was ever chosen, which sends showUserConsent to the age dialog.
     */
    public static String USERCONTENT_AGE = "drateno_usercontent_age";

    /**
     * Preference key for the last accepted terms version. showUserConsent compares it with the
     * server's terms version to decide whether the agreement dialog must show again.
     */
    public static String TERMSAGREEMENT = "drateno_terms_version";

    /**
     * Preference key for the terms link that was current when the user confirmed. Both dialogs
     * write it, and nothing in this class reads it.
     */
    public static String TERMSAGREEMENT_LINK = "drateno_terms_link";

    /**
     * Preference key for the last accepted privacy version, compared the same way as the terms
     * version.
     */
    public static String PLOICYAGREEMENT = "drateno_policy_version";

    /**
     * Preference key for the privacy link that was current when the user confirmed.
     */
    public static String PLOICYAGREEMENT_LINK = "drateno_policy_link";

    /**
     * Private, so callers must go through getInstance.
     */
    private Yodo1UIHelper() {

    }

    /**
     * Returns the shared instance and creates it on the first call.
     */
    public static Yodo1UIHelper getInstance() {
        if (instance == null) {
            instance = new Yodo1UIHelper();
        }
        return instance;
    }

    /**
     * 退出游戏，如果渠道sdk中有退出界面则显示渠道退出界面，否则显示默认退出对话框
     *
     * @param activity Activity对象
     * @param callback 回调，结果在回调中处理
     */
    public void exit(final Activity activity, ChannelSDKCallback callback) {
        YLog.d(Tag, " exit call ...");

        // Adapter lookup and the fallback dialog run together in one Runnable so that both happen
        // on the UI thread, where dialogs must be shown.
        Runnable exitRun = new Runnable() {

            @Override
            public void run() {
                // Unlike the other methods, exit gets the channel code from YSdkUtils using the
                // activity rather than from the builder.
                String channelCode = YSdkUtils.getSdkCode(activity);
                //获取渠道SDK适配对象
                ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
                // With no adapter for this channel code, the default exit dialog takes over and
                // reports to the caller's callback.
                if (channelAdapter == null) {
                    YLog.d(Tag, "channelAdapter is null.");
                    Yodo1ExitDialog.dialog(activity, callback);
                    return;
                }
                UIAdapterBase uiAdapterBase = channelAdapter.getUIAdapter();
                // The same fallback applies when the channel adapter has no UI adapter.
                if (uiAdapterBase == null) {
                    YLog.d(Tag, "uiAdapterBase is null.");
                    Yodo1ExitDialog.dialog(activity, callback);
                    return;
                }
                try {
                    uiAdapterBase.exit(activity, new ChannelSDKCallback() {

                        @Override
                        public void onResult(int status, int errorCode, String params) {
                            YLog.d(Tag, " exit callback, status = " + status + ", errorCode = " + errorCode + ", params = " + params);
                            // The channel status is reduced to two values: 1 stays 1, and any
                            // other status (for example 0 or 3) becomes 2. errorCode and params
                            // are always reported as 0 and an empty string.
                            if (status == 1) {
                                callback.onResult(1, 0, "");
                            } else {
                                callback.onResult(2, 0, "");
                            }
                        }
                    });

                } catch (Exception e) {
                    // An exception from the channel's exit is only logged. The caller's callback
                    // is then never called on this path.
                    YLog.e(Tag, e);
                }
            }
        };

        // On the main looper the Runnable runs synchronously inside this call. From any other
        // thread it is posted to the activity's UI thread and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // UI thread
            exitRun.run();
        } else {
            // non-UI thread
            activity.runOnUiThread(exitRun);
        }
    }

    /**
     * 更多游戏，如果sdk中有更多游戏模块则显示，如果没有则游戏不显示
     *
     * @param activity Activity对象
     */
    public void moreGame(final Activity activity) {
        YLog.d(Tag, " moreGame call ...");
        // The work is always posted, even from the UI thread, so delegation happens after moreGame
        // returns.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String channelCode = Yodo1Builder.getInstance().getChannelCode();
                ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
                // A missing channel adapter or a missing UI adapter both end silently, with no
                // fallback and no feedback to the caller.
                UIAdapterBase uiAdapterBase = channelAdapter == null ? null : channelAdapter.getUIAdapter();
                if (uiAdapterBase != null) {
                    uiAdapterBase.moreGame(activity);
                }
            }

        });
    }

    /**
     * 检查sdk中是否有更多游戏模块
     *
     * @return boolean
     */
    public boolean hasMoreGame() {
        YLog.d(Tag, " hasMoreGame call ...");
        // Runs on the calling thread. It reports false whenever there is no UI adapter for the
        // builder's channel code.
        String channelCode = Yodo1Builder.getInstance().getChannelCode();
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
        UIAdapterBase uiAdapterBase = channelAdapter == null ? null : channelAdapter.getUIAdapter();
        if (uiAdapterBase != null) {
            return uiAdapterBase.hasMoreGame();
        }
        return false;
    }

    /**
     * 打开社区界面
     *
     * @param activity Activity对象
     */
    public void openCommunity(final Activity activity, final ChannelSDKCallback callback) {
        YLog.d(Tag, " openCommunity call ...");
        // The caller's callback goes straight to the channel. If there is no UI adapter, the
        // callback never fires.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String channelCode = Yodo1Builder.getInstance().getChannelCode();
                ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
                UIAdapterBase uiAdapterBase = channelAdapter == null ? null : channelAdapter.getUIAdapter();
                if (uiAdapterBase != null) {
                    uiAdapterBase.openCommunity(activity, callback);
                }

            }
        });
    }

    /**
     * 检查sdk中是否有社区界面模块
     *
     * @return boolean
     */
    public boolean hasCommunity() {
        YLog.d(Tag, " hasCommunity call ...");
        String channelCode = Yodo1Builder.getInstance().getChannelCode();
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
        UIAdapterBase uiAdapterBase = channelAdapter == null ? null : channelAdapter.getUIAdapter();
        if (uiAdapterBase != null) {
            return uiAdapterBase.hasCommunity();
        }
        return false;
    }

    /**
     * 打开BBS界面
     *
     * @param activity
     * @return boolean
     */
    public boolean openBBS(Activity activity) {
        YLog.d(Tag, " hasCommunity call ...");
        // Runs on the calling thread, not posted to the UI thread.
        String channelCode = Yodo1Builder.getInstance().getChannelCode();
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
        UIAdapterBase uiAdapterBase = channelAdapter == null ? null : channelAdapter.getUIAdapter();
        if (uiAdapterBase != null) {
            uiAdapterBase.openBBS(activity);
        }
        // Always returns false, whether or not a UI adapter handled the request.
        return false;
    }

    /**
     * 打开Feedback界面
     *
     * @return boolean
     */
    public boolean openFeedback(Activity activity) {
        YLog.d(Tag, " openFeedback call ...");
        // Follows the same lookup as openBBS. It also returns false in every case.
        String channelCode = Yodo1Builder.getInstance().getChannelCode();
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
        UIAdapterBase uiAdapterBase = channelAdapter == null ? null : channelAdapter.getUIAdapter();
        if (uiAdapterBase != null) {
            uiAdapterBase.openFeedback(activity);
        }
        return false;
    }

    /**
     * Posts a signed request for the license config and turns the reply into one callback call. An
     * HTTP failure falls back to local defaults instead of reporting an error.
     */
    public void getOnlineUserConsent(final Yodo1UserContentCallback callback) {
        // The endpoint path is appended to the base URL supplied by the online config singleton.
        String url = Yodo1OnlineConfig.getInstance().getOnlineConfigUrl() + "/config/userLicense/getInfo";
        JSONObject dataJson = new JSONObject();
        final Context mContext = Yodo1Builder.getInstance().getActivity();
        String appKey = Yodo1Builder.getInstance().getGameAppkey();
        try {
            // The timestamp is in milliseconds as text. The same string goes into both the
            // signature and the "timestamp" field, so they must stay the same value.
            String time = System.currentTimeMillis() + "";
            // The signature is the MD5 of appKey, SDK version, publish code, timestamp and a fixed
            // suffix joined with no separators, so changing the order or any part changes the
            // hash.
            String sign = YEncodeUtil.MD5Encode(appKey + YSdkUtils.getSdkVersion(mContext) + YSdkUtils.getPublishCode(mContext) + time + "drateno");
            dataJson.put("game_appkey", appKey);
            dataJson.put("game_version", YAppUtils.getVersionName(mContext));
            dataJson.put("channel_code", Yodo1Builder.getInstance().getPublishChannelCode());
            dataJson.put("sdk_version", YSdkUtils.getSdkVersion(mContext));
            dataJson.put("sdk_type", YSdkUtils.getSdkType(mContext));
            dataJson.put("timestamp", time);
            dataJson.put("sign", sign);
        } catch (JSONException e) {
            YLog.d("getOnlineUserConsent", e);
        }
        Yodo1HttpManage.getInstance().post(url, dataJson, new HttpYodo1Listener() {

            @Override
            public void onSuccess(int error_code, String s, JSONObject jsonObject) {
                // Missing keys give defaults: optInt returns 0 for child_age_limit, and optBoolean
                // returns false for open_switch.
                JSONObject jsonData = jsonObject.optJSONObject("data");
                //年龄限制
                int child_age_limit = jsonData.optInt("child_age_limit");
                //总开关
                boolean open_switch = jsonData.optBoolean("open_switch");

                JSONArray jsonArray = jsonData.optJSONArray("license_info");
                //协议
                String license_info_term = "";//default
                String license_term_version = "";//default
                //隐私政策
                String license_info_privacy = "";//privacy
                String license_privacy_version = "";//privacy
                // An entry that cannot be read as an object is logged and skipped. If two entries
                // share a name, the later one overwrites the earlier values.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = null;
                    try {
                        jsonItem = jsonArray.getJSONObject(i);
                    } catch (Exception e) {
                        YLog.d("getOnlineUserConsent", e);
                    }
                    if (jsonItem != null) {
                        String license_name = jsonItem.optString("license_name");
                        // An entry named "default" carries the terms. Its link is picked by
                        // locale: country TW or HK reads "zh-hant", and any other locale reads the
                        // language code (for example fr_FR reads "fr"). If that link is empty, the
                        // "default" link is used.
                        if (license_name.equals("default")) {//协议文本参数
                            license_term_version = jsonItem.optString("license_version");
                            JSONObject jsonObjLinks = jsonItem.optJSONObject("links");
                            String country = Yodo1LocaleUtils.getCurrentLocale(mContext).getCountry();
                            if (country.equals("TW") || country.equals("HK")) {
                                license_info_term = jsonObjLinks.optString("zh-hant");
                            } else {
                                license_info_term = jsonObjLinks.optString(Yodo1LocaleUtils.getCurrentLocale(mContext).getLanguage());
                            }
                            if (TextUtils.isEmpty(license_info_term)) {
                                license_info_term = jsonObjLinks.optString("default");
                            }
                        }
                        // An entry named "privacy" is handled the same way and fills the privacy
                        // link and version.
                        if (license_name.equals("privacy")) {//隐私政策参数
                            license_privacy_version = jsonItem.optString("license_version");
                            JSONObject jsonObjLinks = jsonItem.optJSONObject("links");
                            String country = Yodo1LocaleUtils.getCurrentLocale(mContext).getCountry();
                            if (country.equals("TW") || country.equals("HK")) {
                                license_info_privacy = jsonObjLinks.optString("zh-hant");
                            } else {
                                license_info_privacy = jsonObjLinks.optString(Yodo1LocaleUtils.getCurrentLocale(mContext).getLanguage());
                            }
                            if (TextUtils.isEmpty(license_info_privacy)) {
                                license_info_privacy = jsonObjLinks.optString("default");
                            }
                        }
                    }
                }
                // With an empty list the loop never runs and all four strings stay empty, so both
                // branches report the same values. A list with no "default" or "privacy" entry
                // also reports empty strings for that license.
                if (jsonArray.length() == 0) {
                    // The age slot of the callback is 0 here because the server reply carries no
                    // user age.
                    callback.onResult(open_switch, 0, child_age_limit, "", "", "", "");
                } else {
                    callback.onResult(open_switch, 0, child_age_limit, license_info_term, license_term_version, license_info_privacy, license_privacy_version);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the switch is forced on and the age limit is 16, with local license
                // links and both versions set to "1.0". For example, a device that saved "1.0" for
                // both versions then passes through showUserConsent without a dialog.
                String license_terms = YPrivacyUtils.getTermsLicense(mContext);//term
                String license_privacy = YPrivacyUtils.getPrivacyLicense(mContext);//privacy
                callback.onResult(true, 0, 16, license_terms, "1.0", license_privacy, "1.0");
            }
        });
    }

    public void showUserConsent(final Yodo1UserContentCallback callback) {
        final Context mContext = Yodo1Builder.getInstance().getActivity();
        // Preferences are read before the request, so the decisions below use the values stored
        // when showUserConsent was called.
        final String local_age = YSharedPreferences.getString(mContext, USERCONTENT_AGE);
        final String local_terms_version = YSharedPreferences.getString(mContext, TERMSAGREEMENT);
        final String local_privacy_version = YSharedPreferences.getString(mContext, PLOICYAGREEMENT);
        // A non-empty value under the legacy "drateno_policy_agreement" key forces the agreement
        // dialog whatever the switch says. That dialog clears the key on confirm.
        final String local_terms_old = YSharedPreferences.getString(mContext, "drateno_policy_agreement");
        getOnlineUserConsent(new Yodo1UserContentCallback() {
            @Override
            public void onResult(boolean open_switch, int age, final int limitAge, final String term, final String term_version, final String privacy, final String privacy_version) {
                YLog.d(Tag, "getOnlineUserConsent open_switch: " + open_switch);
                YLog.d(Tag, "getOnlineUserConsent age: " + age);
                YLog.d(Tag, "getOnlineUserConsent limitAge: " + limitAge);
                YLog.d(Tag, "getOnlineUserConsent license_info_term: " + term);
                YLog.d(Tag, "getOnlineUserConsent license_info_privacy: " + privacy);
                YLog.d(Tag, "getOnlineUserConsent license_term_version: " + term_version);
                YLog.d(Tag, "getOnlineUserConsent license_privacy_version: " + privacy_version);
                if (!TextUtils.isEmpty(local_terms_old)) {//版本升级
                    dialogShowPloicyAgreement(mContext, limitAge, term, term_version, privacy, privacy_version, callback);
                } else {
                    if (open_switch) {
                        // An empty stored age means the user has never confirmed the age dialog,
                        // so it is shown.
                        if (TextUtils.isEmpty(local_age)) {//未选择过年龄
                            dialogShowAgeConsent(mContext, limitAge, term, term_version, privacy, privacy_version, callback);
                        } else {//Local
                            // In this branch local_age is non-empty, so it is always parsed.
                            // Integer.parseInt throws if the stored text is not a decimal integer.
                            int savedAge = 100;
                            if (!TextUtils.isEmpty(local_age)) {
                                savedAge = Integer.parseInt(local_age);
                            }
                            // Both stored versions must equal the server's versions to skip a
                            // dialog. For example, stored terms "2" against server terms "3" shows
                            // the agreement dialog again.
                            if (TextUtils.equals(local_terms_version, term_version) && TextUtils.equals(local_privacy_version, privacy_version)) {
                                if (callback != null) {
                                    callback.onResult(true, savedAge, limitAge, term, term_version, privacy, privacy_version);
                                }
                            } else {
                                // With a null callback a version mismatch shows no dialog at all.
                                if (callback != null) {
                                    dialogShowPloicyAgreement(mContext, limitAge, term, term_version, privacy, privacy_version, callback);
                                }
                            }
                        }
                    } else {
                        // When the switch is off, the callback gets false, age 100, limit 0 and
                        // empty strings, and no dialog is shown. This path does not check the
                        // callback for null.
                        callback.onResult(false, 100, 0, "", "", "", "");
                    }
                }
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled, where the user picks an age on a seek bar.
     * Confirming reports the age and saves it together with the license versions and links.
     */
    private void dialogShowAgeConsent(final Context mContext, final int limitAge, final String term, final String term_version, final String privacy, final String privacy_version, final Yodo1UserContentCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(RR.layout(mContext, "drateno_games_dialog_usercontent"), null);
        final TextView uc_age = (TextView) v.findViewById(RR.id(mContext, "drateno_dialog_uc_year"));
        final TextView uc_msg = (TextView) v.findViewById(RR.id(mContext, "drateno_dialog_uc_msg"));
        Button uc_confrim = (Button) v.findViewById(RR.id(mContext, "drateno_dialog_uc_confrim"));
        // The dialog is shown first and its window content is then replaced with the inflated
        // view, so the custom layout is what the user sees.
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(v);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // With cancelling turned off, back and outside taps do not close the dialog; only a valid
        // confirm does.
        dialog.setCancelable(false);
        final RangeSeekBar mseekbar = (RangeSeekBar) v.findViewById(RR.id(mContext, "drateno_dialog_uc_seekbar"));
        uc_confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label stays "0" until the seek bar moves. Confirming at "0" shows a toast
                // and leaves the dialog open.
                if (uc_age.getText().toString().equals("0")) {
                    YToastUtils.showToast(mContext, RR.stringTo(mContext, "drateno_string_uc_selectage"));
                } else {
                    dialog.dismiss();
                    // The age comes from the label text, which holds the rounded seek value. For
                    // example, a seek value of 17.6 gives "18", which gives 18.
                    int age = Integer.parseInt(uc_age.getText().toString());
                    // The callback fires before the preferences are written, so code run by the
                    // callback still sees the old stored values.
                    callback.onResult(true, age, limitAge, term, term_version, privacy, privacy_version);
                    YSharedPreferences.put(mContext, USERCONTENT_AGE, uc_age.getText().toString());
                    YSharedPreferences.put(mContext, TERMSAGREEMENT, term_version);
                    YSharedPreferences.put(mContext, TERMSAGREEMENT_LINK, term);
                    YSharedPreferences.put(mContext, PLOICYAGREEMENT, privacy_version);
                    YSharedPreferences.put(mContext, PLOICYAGREEMENT_LINK, privacy);
                }
            }
        });
        // "0" is the "no age chosen" marker that the confirm handler checks for.
        uc_age.setText("0");
        mseekbar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Math.round rounds to the nearest integer, with halves going up. For example,
                // 12.5 shows as 13.
                uc_age.setText(Math.round(leftValue) + "");
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        // The message is cut at the terms label and then at the privacy label. For example, "Read
        // Terms and Privacy." gives before "Read ", between " and ", and after ".". The message
        // must contain the terms label, or aroundTerms[1] is out of range.
        String str_txt = RR.stringTo(mContext, "drateno_string_uc_msg");
        // The labels are trimmed so they match the words inside the message, which split uses as
        // regular-expression patterns.
        String str_terms = RR.stringTo(mContext, "drateno_string_protocol_term").trim();
        String str_privacy = RR.stringTo(mContext, "drateno_string_protocol_privacy").trim();
        String[] aroundTerms = str_txt.split(str_terms);
        String beforeTerms = aroundTerms[0];
        String afterTerms = aroundTerms[1];
        String[] aroundPrivacy = afterTerms.split(str_privacy);
        String betweenLinks = aroundPrivacy[0];
        String afterPrivacy = "";
        // Text after the privacy label is optional, and nothing is appended when it is absent.
        if (aroundPrivacy.length > 1) {
            afterPrivacy = aroundPrivacy[1];
        }

        // setText puts in the leading plain text, and the styled link spans are then appended
        // after it.
        uc_msg.setText(beforeTerms);
        //协议文本
        SpannableString clickString = new SpannableString(str_terms);
        clickString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // An empty server link falls back to the local terms link from YPrivacyUtils.
                String str = term;//默认
                if (TextUtils.isEmpty(str)) {//本地
                    str = YPrivacyUtils.getTermsLicense(mContext);
                }
                String paramsJsonStr = "{}";
                Yodo1GameUtils.openWebPage(str, paramsJsonStr);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the label red and underlined so it looks like a link.
                ds.setColor(Color.RED);
                ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                ds.setAntiAlias(true);
            }
        }, 0, clickString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        uc_msg.append(clickString);
        uc_msg.append(new SpannableString(betweenLinks));

        SpannableString clickString2 = new SpannableString(str_privacy);
        clickString2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // An empty server link falls back to the local privacy link.
                String str = privacy;
                if (TextUtils.isEmpty(str)) {
                    str = YPrivacyUtils.getPrivacyLicense(mContext);
                }
                String paramsJsonStr = "{}";
                Yodo1GameUtils.openWebPage(str, paramsJsonStr);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.RED);
                ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                ds.setAntiAlias(true);
            }
        }, 0, clickString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        uc_msg.append(clickString2);
        if (!TextUtils.isEmpty(afterPrivacy)) {
            uc_msg.append(afterPrivacy);
        }
        // Without LinkMovementMethod the ClickableSpan objects would not receive taps.
        uc_msg.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true uses up the long press, so it triggers no other long-press handling.
        uc_msg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled and asks the user to accept updated terms and
     * privacy, with no age choice. On confirm it reports the stored age and saves the new versions
     * and links.
     */
    private void dialogShowPloicyAgreement(final Context mContext, final int limitAge, final String term, final String term_version, final String privacy, final String privacy_version, final Yodo1UserContentCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(RR.layout(mContext, "drateno_games_dialog_agreement"), null);
        final TextView uc_msg = (TextView) v.findViewById(RR.id(mContext, "drateno_dialog_agree_prompt"));
        Button uc_confrim = (Button) v.findViewById(RR.id(mContext, "drateno_dialog_agree_confrim"));
        final Dialog dialog = builder.create();
        // If showing the dialog throws, for example because the activity no longer exists, the
        // error is logged and the method returns without ever calling the callback.
        try {
            dialog.show();
            dialog.getWindow().setContentView(v);
            dialog.getWindow().setGravity(Gravity.CENTER);
        } catch (Exception e) {
            YLog.e(Tag, "dialog can't show,activiy not exist.");
            return;
        }

        uc_confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //旧版本升级时可能没有保存过年龄
                String localAge = YSharedPreferences.getString(mContext, USERCONTENT_AGE);
                int age = TextUtils.isEmpty(localAge) ? 100 : Integer.parseInt(localAge);
                callback.onResult(true, age, limitAge, term, term_version, privacy, privacy_version);
                // Clearing the legacy key sends later calls to showUserConsent down the
                // version-comparison path.
                YSharedPreferences.put(mContext, "drateno_policy_agreement", null);
                YSharedPreferences.put(mContext, TERMSAGREEMENT, term_version);
                YSharedPreferences.put(mContext, TERMSAGREEMENT_LINK, term);
                YSharedPreferences.put(mContext, PLOICYAGREEMENT, privacy_version);
                YSharedPreferences.put(mContext, PLOICYAGREEMENT_LINK, privacy);
            }
        });

        // The message is built exactly as in the age dialog, with the same requirement that it
        // contains the terms label.
        String str_txt = RR.stringTo(mContext, "drateno_string_uc_msg");
        String str_terms = RR.stringTo(mContext, "drateno_string_protocol_term").trim();
        String str_privacy = RR.stringTo(mContext, "drateno_string_protocol_privacy").trim();
        String[] aroundTerms = str_txt.split(str_terms);
        String beforeTerms = aroundTerms[0];
        String afterTerms = aroundTerms[1];
        String[] aroundPrivacy = afterTerms.split(str_privacy);
        String betweenLinks = aroundPrivacy[0];
        String afterPrivacy = "";
        if (aroundPrivacy.length > 1) {
            afterPrivacy = aroundPrivacy[1];
        }
        uc_msg.setText(beforeTerms);
        //协议文本
        SpannableString clickString = new SpannableString(str_terms);
        clickString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // An empty server terms link falls back to the local one.
                String str = term;//默认
                if (TextUtils.isEmpty(str)) {//本地
                    str = YPrivacyUtils.getTermsLicense(mContext);
                }
                String paramsJsonStr = "{}";
                Yodo1GameUtils.openWebPage(str, paramsJsonStr);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.RED);
                ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                ds.setAntiAlias(true);
            }
        }, 0, clickString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        uc_msg.append(clickString);
        uc_msg.append(new SpannableString(betweenLinks));

        SpannableString clickString2 = new SpannableString(str_privacy);
        clickString2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // An empty server privacy link falls back to the local one.
                String str = privacy;
                if (TextUtils.isEmpty(str)) {
                    str = YPrivacyUtils.getPrivacyLicense(mContext);
                }
                String paramsJsonStr = "{}";
                Yodo1GameUtils.openWebPage(str, paramsJsonStr);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.RED);
                ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                ds.setAntiAlias(true);
            }
        }, 0, clickString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        uc_msg.append(clickString2);
        if (!TextUtils.isEmpty(afterPrivacy)) {
            uc_msg.append(afterPrivacy);
        }
        // Lets the two link spans receive taps, and the long-press handler below uses up long
        // presses.
        uc_msg.setMovementMethod(LinkMovementMethod.getInstance());
        uc_msg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }
}
