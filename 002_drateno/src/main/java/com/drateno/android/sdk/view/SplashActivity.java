/*
 * Runs the launch screen: onCreate first calls showSplash, which draws the logos and fixes
 * splashDuration, then records the launch time and either schedules the jump at once or opens a
 * consent dialog. The consent dialogs, requestPermission, onRequestPermissionsResult,
 * gpneedPermissionDialog and goSetting hand control to one another. goMainActivity is reached only
 * through startTimer, which keeps one pending jump on a main-thread Handler. Domestic and overseas
 * channels take different branches. State shared across these steps is the current dialog, the
 * launch timestamp, the splash length, and two stored flags for consent and an earlier permission
 * denial.
 */
package com.drateno.android.sdk.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drateno.android.sdk.helper.Yodo1CoreHelper;
import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPermissionUtils;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.kit.YToastUtils;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.utils.YBitmapUtils;
import com.drateno.android.sdk.utils.YPrivacyUtils;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;

import java.util.Locale;

/**
 * Launch screen that shows the channel and Drateno logos, runs the privacy and permission dialogs,
 * and then starts the game's main activity. The jump is always scheduled through startTimer, so
 * splashDuration sets the earliest time the game can start.
 */
public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";
    /**
     * Preference key that onRequestPermissionsResult sets to true when any requested permission
     * was refused. requestPermission reads it to choose between asking again and sending the user
     * to settings.
     */
    private static final String HasDenied = "drateno_permission_denied";
    /**
     * Channel codes are tested with String.contains against this comma-joined text, so a substring
     * also matches. Because every string contains "", a missing channel code (turned into "" by
     * the callers) takes the overseas branch.
     */
    public static final String overSeaChannel = "GooglePlay,Aptoide";

    /**
     * Set only by showSplash, as the sum of the logo durations shown: 0, 1500 or 3000 ms. Every
     * startTimer call adds it to openTimeStamp to get the earliest jump time.
     */
    private long splashDuration = 0;
    private static final long channellogoDuration = 1500;
    private static final long yodo1logoDuration = 1500;
    private Handler mHandler;
    /**
     * Taken from SystemClock.uptimeMillis because Handler.postAtTime in startTimer measures time
     * on that same clock.
     */
    private long openTimeStamp;
    /**
     * Counts overseas permission denials within this launch. The first denial shows
     * gpneedPermissionDialog and the second goes to goSetting. onCreate resets it.
     */
    private boolean hasDenyAgainPermission = false;
    /**
     * Holds the one dialog currently on screen. Each step dismisses it before building the next,
     * so listeners dismiss the dialog that is current when they run.
     */
    private MaterialDialog mMaterialDialog;
    private SplashActivity mContext;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Kept so the anonymous listeners and the delayed logo Runnable can reach the activity as
        // a Context without qualifying this.
        mContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, which is why it comes ahead of
        // showSplash and its setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Display cutout modes exist only from API 28 on. SHORT_EDGES lets the full-screen splash
        // extend into a notch on the short edges instead of leaving a black band.
        if (Build.VERSION.SDK_INT >= 28) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        getWindow().setAttributes(lp);

        // showSplash runs before openTimeStamp is taken and before any startTimer call, so
        // splashDuration is already final when the jump time is computed from it.
        showSplash();

        Intent intent = getIntent() ;
        // The value is written as "true" only when the launch intent names one specific
        // originating package. Any other or missing value stores "false". When there is no intent,
        // nothing is stored.
        if(intent != null){
            String from = intent.getStringExtra("fromPackage") ;
            if(!TextUtils.isEmpty(from) && from.equals("com.vivo.game")){
                Yodo1GameUtils.saveToNativeRuntime("gameCenter", "true") ;
            }else{
                Yodo1GameUtils.saveToNativeRuntime("gameCenter", "false") ;
            }
        }

        hasDenyAgainPermission = false;
        openTimeStamp = SystemClock.uptimeMillis();

        // The null check matters because the channel code is later passed to String.contains,
        // which throws on null.
        String channelCode = YSdkUtils.getChannelCode(this);
        if (channelCode == null) {
            channelCode = "";
        }
        final String fchannelCode = channelCode;

        // The stored consent flag decides the whole path. Once it is true, no dialog appears and
        // the jump is scheduled straight away.
        boolean agreedPrivacy = YSharedPreferences.getBoolean(this, "YODO1Splash_PRIVACY_DIALOG_AGREED");
        if (!agreedPrivacy) {

            CharSequence part0 = "感谢您对本游戏的喜爱，在使用我们的服务前，请您仔细阅读:\"";

            CharSequence part2 = "\"(点击查看最新内容)的各条款。同时您应该特别注意协议中免除或者限制我们责任的条款、对您权利进行限制的条约、约定争议解决方式和司法管辖的条款，我们将严格遵守相关法律法规收集使用您的个人信息并严格保护您的个人信息，以便为您提供更好的服务。如您已详细阅读并同意";

            CharSequence part3 = "\"，请点击“同意”开始使用我们的服务。\n为确保您的游戏体验，我们将在您使用我们服务的过程中申请以下权限，届时您可以选择同意或不同意开启相关权限，若是不同意则会影响部分功能。";

            // Each link is one SpannableString covering its whole text, so a tap anywhere on the
            // bracketed title runs its ClickableSpan.
            SpannableString privacyLink = new SpannableString(Html.fromHtml("《隐私政策》"));
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // A channel-configured URL takes priority. When it is empty or missing, the
                    // link falls back to the privacy address from YPrivacyUtils.
                    final String openUrl = YPropertiesUtils.getInstance().getBasicConfigValue("CHANNEL_PRIVACY_URL");
                    if (TextUtils.isEmpty(openUrl)) {
                        String privacy_cn_url = YPrivacyUtils.getPrivacyLicense(mContext);
                        Yodo1GameUtils.openWebPage(privacy_cn_url, null);
                    } else {
                        Yodo1GameUtils.openWebPage(openUrl, null);
                    }
                }
            };
            privacyLink.setSpan(clickableSpan1, 0, privacyLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString userAgreementLink = new SpannableString(Html.fromHtml("《用户协议》"));
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // Same fallback as the privacy link, with a channel user-agreement URL first
                    // and the terms address from YPrivacyUtils second.
                    final String openUrl = YPropertiesUtils.getInstance().getBasicConfigValue("CHANNEL_USER_URL");
                    if (TextUtils.isEmpty(openUrl)) {
                        String term_cn_url = YPrivacyUtils.getTermsLicense(mContext);
                        Yodo1GameUtils.openWebPage(term_cn_url, null);
                    } else {
                        Yodo1GameUtils.openWebPage(openUrl, null);
                    }
                }
            };
            userAgreementLink.setSpan(clickableSpan2, 0, userAgreementLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The notice reads as: lead-in, both links, middle clause, both links again, closing
            // text that also announces the permission request.
            SpannableStringBuilder agreedTip = new SpannableStringBuilder();
            agreedTip.append(part0).append(privacyLink);
            agreedTip.append(userAgreementLink).append(part2);
            agreedTip.append(privacyLink).append(userAgreementLink).append(part3);

            // Domestic channels get the spanned notice with links. Overseas channels get a plain
            // string resource, so the overseas dialog shows no links.
            CharSequence AgreeTip = (!overSeaChannel.contains(channelCode) ? agreedTip : RR.stringTo(this, "drateno_string_permisson_hint"));
            CharSequence AgreeTitle = (!overSeaChannel.contains(channelCode)) ? RR.stringTo(this, "drateno_string_permisson_cntitle") : RR.stringTo(this, "drateno_string_permisson_title");

            mMaterialDialog = new MaterialDialog(this);
            // Touching outside cannot close the dialog, so the user must pick a button to go on.
            mMaterialDialog.setCanceledOnTouchOutside(false);
            mMaterialDialog
                    .setMessage(AgreeTip)
                    .setTitle(AgreeTitle)
                    .setPositiveButton(RR.string(this, "drateno_string_agree"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                            // In the domestic flow, agreeing stores consent and then explains the
                            // storage permission before asking for it. In the overseas flow,
                            // agreeing requests permissions directly and stores consent once none
                            // is missing.
                            if (!overSeaChannel.contains(fchannelCode)) {
                                // Consent is saved before the storage dialog appears, so a user
                                // who later refuses storage will not see the privacy notice on the
                                // next launch.
                                YSharedPreferences.put(mContext, "YODO1Splash_PRIVACY_DIALOG_AGREED", true);
                                mMaterialDialog = new MaterialDialog(mContext);
                                mMaterialDialog.setCanceledOnTouchOutside(false)
                                        .setTitle("权限申请")
                                        .setMessage("请求您的存储权限：用来保存图片、游戏分享功能的使用、游戏资源下载以及存档功能等。");
                                mMaterialDialog.setPositiveButton(RR.string(mContext, "drateno_string_agree"), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                mMaterialDialog.dismiss();
                                                requestPermission(fchannelCode);
                                            }
                                        }).setNegativeButton(RR.string(mContext, "drateno_string_disagree"), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                mMaterialDialog.dismiss();
                                                // Declining storage still launches the game, after
                                                // the normal splash time.
                                                startTimer(openTimeStamp + splashDuration);
                                            }
                                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                // Returning true consumes the first Back press, so
                                                // Back cannot dismiss the dialog and leave the flow
                                                // stuck with no timer set.
                                                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                                                        && event.getAction() == KeyEvent.ACTION_DOWN;
                                            }
                                        });
                                mMaterialDialog.show();
                            } else {
                                requestPermission(fchannelCode);
                            }
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                                    && event.getAction() == KeyEvent.ACTION_DOWN;
                        }
                    })
                    .setNegativeButton(RR.string(this, "drateno_string_disagree"), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMaterialDialog.dismiss();
                            // Domestic refusal closes the app without storing consent, so the
                            // notice returns on the next launch. Overseas refusal still stores
                            // consent and moves on to the permission-needed dialog.
                            if (!overSeaChannel.contains(fchannelCode)) {
                                finish();
                            } else {
                                YSharedPreferences.put(mContext, "YODO1Splash_PRIVACY_DIALOG_AGREED", true);
                                gpneedPermissionDialog(fchannelCode);
                            }
                        }
                    })
                    .show();
        } else {
            // This is the path for returning users. Example: openTimeStamp 1000 and splashDuration
            // 3000 schedule the jump at uptime 4000.
            startTimer(openTimeStamp + splashDuration);
        }

        // Runs on every path once the dialog, if any, has been shown, so the helper sees the
        // splash create even while the user is still choosing.
        Yodo1CoreHelper.getInstance().onSplashCreate(this);
    }

    /**
     * Requests whatever permissions are still missing. With none missing, it stores consent and
     * starts the jump timer.
     */
    private void requestPermission(String channelCode) {
        // Passing null asks YPermissionUtils for its own list of missing permissions. A null or
        // empty result means nothing is left to ask for.
        String[] needpermission = YPermissionUtils.checkPermission(this, null);

        if (needpermission != null && needpermission.length > 0) {
            boolean hasRepeatPermission = false;
            // The loop stops at the first permission that reports a rationale, since one is enough
            // to show the request dialog.
            for (String permission : needpermission) {
                if (YPermissionUtils.shouldShowRequestPermissionRationale(this, permission)) {
                    hasRepeatPermission = true;
                    break;
                }
            }

            boolean hasDeniedBefore = YSharedPreferences.getBoolean(this, HasDenied);

            // Only a recorded earlier denial with no permission reporting a rationale leads to the
            // settings dialog. A first-time request or a rationale case issues the request again,
            // and its answer returns through onRequestPermissionsResult.
            if (hasDeniedBefore && !hasRepeatPermission) {
                goSetting(channelCode);
            } else {
                YPermissionUtils.request(mContext, needpermission);
            }
        } else {
            // Storing consent here also covers the overseas path, where the first dialog did not
            // store it.
            YSharedPreferences.put(mContext, "YODO1Splash_PRIVACY_DIALOG_AGREED", true);
            startTimer(openTimeStamp + splashDuration);
        }
    }

    private void showSplash() {
        String channelCode = YSdkUtils.getChannelCode(this);
        // The channel logo is opt-in and the SDK logo opt-out. An adapter, or the config parameter
        // below, can turn the SDK logo off.
        boolean showChannelLogo = false;
        boolean showYodo1Logo = true;

        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
        // This is used when the channel has no adapter or is "Drateno". It looks for a default
        // drawable named "drateno_splash_" + lower-cased publish code + "_" + project orientation.
        if ("Drateno".equals(channelCode) || channelAdapter == null) {// 没有适配闪屏的渠道，显示默认闪屏
            String publish = YSdkUtils.getPublishCode(this);
            if (publish == null) publish = "";
            String ChannelLogoName = "drateno_splash_" + publish.toLowerCase(Locale.getDefault()) + "_" + YSdkUtils.getProjectOrient(this);
            YLog.d(TAG, "ChannelLogoName: " + ChannelLogoName);
            int res = RR.drawable(this, ChannelLogoName);
            // The default channel logo counts only when a drawable with that name resolves to a
            // positive id, so a missing resource shows no channel image and adds no time.
            if (res > 0) showChannelLogo = true;
        } else {
            if (!TextUtils.isEmpty(channelAdapter.getUIAdapter().getChannelLogoName(this))) {
                showChannelLogo = true;
            }
            // The adapter decides about the SDK logo only in this branch. The default branch keeps
            // it on unless the config parameter turns it off.
            showYodo1Logo = channelAdapter.getUIAdapter().isShowYodo1Logo(this);
        }

        String configshowyodo1logo = Yodo1GameUtils.getConfigParameter("isshow_drateno_logo");

        // Only the exact string "false" hides the Drateno logo. Any other value keeps the adapter's
        // choice.
        if ("false".equals(configshowyodo1logo)) {
            showYodo1Logo = false;
        }

        YLog.d(TAG, "showYodo1Logo: " + showYodo1Logo + " showChannelLogo: " + showChannelLogo);

        // Reset before adding so the sum reflects only this call. Example: both logos give 1500 +
        // 1500 = 3000 ms, only the SDK logo gives 1500 ms, neither gives 0 ms.
        splashDuration = 0;
        final FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The black root background shows whenever no image covers it, for example when no logo is
        // shown.
        layout.setBackgroundColor(Color.BLACK);
        setContentView(layout);

        if (showChannelLogo) {
            splashDuration += channellogoDuration;

            // This repeats the default-branch check from above so the same drawable name is
            // rebuilt and drawn here. The adapter branch below handles a channel with its own
            // non-empty logo name.
            if ("Drateno".equals(channelCode) || channelAdapter == null || TextUtils.isEmpty(channelAdapter.getUIAdapter().getChannelLogoName(this))) {
                String publish = YSdkUtils.getPublishCode(this);
                String ChannelLogoName = "drateno_splash_" + publish.toLowerCase(Locale.getDefault()) + "_" + YSdkUtils.getProjectOrient(this);
                int res = RR.drawable(this, ChannelLogoName);
                if (res > 0) { // 显示默认闪屏
                    FrameLayout tmplayout = new FrameLayout(this);
                    tmplayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    tmplayout.setBackgroundColor(Color.WHITE);
                    ImageView imageView = new ImageView(this);
                    // The root turns white behind the full-screen FIT_XY image. The image is added
                    // straight to the root layout.
                    layout.setBackgroundColor(Color.WHITE);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(res);
                    layout.addView(imageView); // 父布局viewgroup添加一个子view
                }
            } else { // 展示渠道闪屏
                String ChannelLogoName = channelAdapter.getUIAdapter().getChannelLogoName(this);
                // The adapter draws its own logo into the root layout and gets the name
                // lower-cased.
                channelAdapter.getUIAdapter().showChannelLogo(this, layout, ChannelLogoName.toLowerCase());
                YLog.d(TAG, "展示渠道闪屏: " + ChannelLogoName);
            }
        }

        if (showYodo1Logo) {
            splashDuration += yodo1logoDuration;
            // The Drateno logo is added on top of the channel logo after 1500 ms, or at once when
            // there is no channel logo. Both stay in the same root layout.
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FrameLayout tmplayout = new FrameLayout(mContext);
                    tmplayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    tmplayout.setBackgroundDrawable(new BitmapDrawable(createYodo1Splash(mContext)));
                    layout.addView(tmplayout); // 父布局viewgroup添加一个子view
                }
            }, showChannelLogo ? channellogoDuration : 0);
        }
    }

    /**
     * Builds the Drateno splash bitmap. It prefers the asset "yodo1splash_<orient>.jpg" and
     * otherwise draws the bundled logo over a radial gradient sized to the screen.
     */
    private Bitmap createYodo1Splash(Context context) {
        String orient = YSdkUtils.getProjectOrient(context);
        final String yodo1splashStr = "yodo1splash_" + orient + ".jpg";
        // An asset named after the project orientation wins over the drawn fallback and is
        // returned as it is, without scaling.
        Bitmap splashbitmap = YBitmapUtils.getImageFromAssetsFile(context, yodo1splashStr);
        if (splashbitmap != null) {
            return splashbitmap;
        }

        // default logo
        YLog.e(TAG, "createYodo1Splash from assets, the default logo will be used.");
        // color
        final int Drateno_blue = 0xff345816;
        final int Drateno_dark = 0xff20370e;

        Resources res = context.getResources();
        Bitmap logo = ((BitmapDrawable) res.getDrawable(RR.drawable(context, "drateno_logo"))).getBitmap();

        int bmp_width = res.getDisplayMetrics().widthPixels;
        int bmp_height = res.getDisplayMetrics().heightPixels;

        // Orientation is inferred from the current screen size, not from the project setting used
        // for the asset name.
        boolean isLandscape = bmp_width > bmp_height;

        // Integer arithmetic. Portrait 1080x1920 gives a logo width of 1070. Landscape 1920x1080
        // gives 1920*2/3 = 1280.
        int logo_width = isLandscape ? (bmp_width * 2 / 3) : (bmp_width - 10);
        // Keeps the logo's aspect ratio. A 500x250 source at width 1070 gives a height of
        // 1070*250/500 = 535.
        int logo_height = logo_width * logo.getHeight() / logo.getWidth();

        logo = Bitmap.createScaledBitmap(logo, logo_width, logo_height, true);

        Bitmap launchbitmap = Bitmap.createBitmap(bmp_width, bmp_height, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Drateno_blue, Drateno_dark});

        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gd.setSize(bmp_width, bmp_height);
        gd.setGradientCenter(0.5f, 0.5f);

        // With the radius equal to the shorter side, the gradient from the centre reaches its
        // outer colour at that distance. For 1080x1920 the radius is 1080.
        gd.setGradientRadius(Math.min(bmp_width, bmp_height));

        Canvas canvas = new Canvas(launchbitmap);
        gd.setBounds(0, 0, bmp_width, bmp_height);
        gd.draw(canvas); // draw background

        // Centres the scaled logo. For 1070x535 on 1080x1920 it is drawn at x = 5 and y = 692.
        canvas.drawBitmap(logo, (bmp_width - logo.getWidth()) / 2, (bmp_height - logo.getHeight()) / 2, paint);

        return launchbitmap;
    }

    /**
     * Schedules goMainActivity at an absolute uptime, so the splash time counts from launch and
     * not from when the user closed a dialog.
     */
    private void startTimer(long jumpTimeStamp) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        } else {
            // Clearing every pending message keeps at most one jump queued when several dialog
            // paths call this in turn.
            mHandler.removeCallbacksAndMessages(null);
        }
        long curSysTime = SystemClock.uptimeMillis();
        // A target already in the past becomes now + 200 ms. Example: the user spends 10 s in
        // dialogs, so now is 11000 and the 4000 target becomes 11200.
        if (jumpTimeStamp <= curSysTime) jumpTimeStamp = curSysTime + 200;
        YLog.d(TAG, "startTimer jumpTimeStamp:" + jumpTimeStamp);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                goMainActivity();
            }
        }, jumpTimeStamp);
    }

    private void goMainActivity() {
        // The configured main class name is tried first. Any lookup failure is logged and leads to
        // the manifest scan.
        String mainClassName = YSdkUtils.getMainClassName(this);
        Class clazz = null;
        if (!TextUtils.isEmpty(mainClassName)) {
            try {
                clazz = Class.forName(mainClassName);
            } catch (Exception e) {
                YLog.d(TAG, "Class Not Found:" + mainClassName, e);
            }
        }
        if (clazz == null) {
            try {
                String packageName = getPackageName();
                PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                // Scans every activity declared in the package for the meta-data flag
                // "unityplayer.UnityActivity" set to Boolean true. If several match, the last one
                // wins.
                for (ActivityInfo activityInfo : packageInfo.activities) {
                    ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(getApplication(), activityInfo.name), PackageManager.GET_META_DATA);

                    Bundle metaData = info.metaData;
                    Object isUnityPlayer = null;
                    if (metaData != null) {
                        isUnityPlayer = metaData.get("unityplayer.UnityActivity");
                        if (Boolean.TRUE.equals(isUnityPlayer)) {
                            mainClassName = info.name;
                        }
                    }
                }
                // When the scan finds nothing, the configured name is tried again here. If that
                // fails too, the exception is caught and clazz stays null.
                clazz = Class.forName(mainClassName);
            } catch (Exception e) {
                YLog.d(TAG, "Class Not Found:" + mainClassName, e);
            }
        }
        if (clazz != null) {
            YLog.d(TAG, "goMainActivity: " + clazz.getName());
            Intent intent = new Intent(this, clazz);
            startActivity(intent);
        } else {
            // Without a resolvable class, the user sees an install-error toast instead of a crash.
            YToastUtils.showToast(this, RR.stringTo(this, "drateno_string_install_error"));
        }
        // The splash finishes on both outcomes, so it never stays behind the game or on an empty
        // screen.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to YPermissionUtils' own request code are handled. Other request codes pass
        // through to super only.
        if (requestCode == YPermissionUtils.RESULT_CODE_PERMISSON) {
            boolean allgranted = true;
            // The loop stops at the first refusal, since one refused permission makes allgranted
            // false.
            for (int i = 0; i < permissions.length; i++) {
                YLog.d(TAG, "onRequestPermissionsResult, permissionName: " + permissions[i] + ", grantResults: " + grantResults[i]);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allgranted = false;
                    break;
                }
            }
            // Overwritten on every answer: true after any refusal and false once everything is
            // granted. requestPermission reads this value.
            YSharedPreferences.put(this, HasDenied, !allgranted);
            String channelCode = YSdkUtils.getChannelCode(this);
            YLog.d(TAG, "allgranted:" + allgranted + " channelCode:" + channelCode + " hasRepeatPermission:" + hasDenyAgainPermission);
            if (channelCode == null) {
                channelCode = "";
            }
            // Domestic channels continue to the game whatever the answer was. Only overseas
            // channels insist on the permissions.
            if (!overSeaChannel.contains(channelCode)) {
                startTimer(openTimeStamp + splashDuration);
            } else {
                if (allgranted) {
                    YSharedPreferences.put(mContext, "YODO1Splash_PRIVACY_DIALOG_AGREED", true);
                    // Calling requestPermission again re-checks what is missing. With nothing left
                    // it stores consent and starts the timer, and otherwise it asks again.
                    requestPermission(channelCode);
                } else {
                    // The first overseas refusal explains and offers a retry. A second refusal in
                    // the same launch sends the user to the settings dialog.
                    if (!hasDenyAgainPermission) {
                        hasDenyAgainPermission = true;
                        gpneedPermissionDialog(channelCode);
                    } else {
                        goSetting(channelCode);
                    }
                }
            }
        }
    }

    private void gpneedPermissionDialog(final String channelCode) {
        // Dismissing first keeps mMaterialDialog pointing at one visible dialog, since the field
        // is replaced just below.
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
        }

        CharSequence AgreeTip = RR.stringTo(this, "drateno_string_permisson_msg");
        CharSequence AgreeTitle = RR.stringTo(this, "drateno_string_permisson_deny");

        mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setCanceledOnTouchOutside(false);
        mMaterialDialog
                .setMessage(AgreeTip)
                .setTitle(AgreeTitle)
                .setPositiveButton(RR.stringTo(this, "drateno_string_permisson_denyaskagain"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        requestPermission(channelCode);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back is consumed, so the user must choose retry or continue.
                        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                                && event.getAction() == KeyEvent.ACTION_DOWN;
                    }
                })
                .setNegativeButton(RR.stringTo(this, "drateno_string_permisson_resumegame"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMaterialDialog.dismiss();
                        // Continuing without the permissions still launches the game, after any
                        // remaining splash time.
                        startTimer(openTimeStamp + splashDuration);
                    }
                })
                .show();

    }

    private void goSetting(final String channelCode) {
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
        }
        mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setCanceledOnTouchOutside(false);
        // Domestic channels get the general hint with no title (null). Overseas channels get a
        // settings-specific message with the denial title.
        CharSequence AgreeTip = (!overSeaChannel.contains(channelCode) ? RR.stringTo(this, "drateno_string_permisson_hint") : RR.stringTo(this, "drateno_string_permisson_hintsetting"));
        CharSequence AgreeTitle = (!overSeaChannel.contains(channelCode)) ? null : RR.stringTo(this, "drateno_string_permisson_deny");
        mMaterialDialog
                .setMessage(AgreeTip)
                .setTitle(AgreeTitle)
                .setPositiveButton(RR.stringTo(this, "drateno_string_permisson_go_setting"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        // The app-details settings screen for this package opens and the splash
                        // finishes. The game is not started on this path, so the user relaunches
                        // after changing permissions.
                        YToastUtils.showToast(mContext, RR.stringTo(mContext, "drateno_string_permission_need"));
                        Intent localIntent = new Intent();
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(localIntent);
                        finish();
                    }
                })
                .setNegativeButton(RR.stringTo(this, "drateno_string_permisson_resumegame"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMaterialDialog.dismiss();
                        // Same continuation as the other dialogs: skip the permissions and jump to
                        // the game when the splash time allows.
                        startTimer(openTimeStamp + splashDuration);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Unlike the other dialogs, Back here closes both the dialog and the
                        // splash, and then returns false so the event is not reported as consumed.
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)
                                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            YLog.d("setOnKeyListener permission, back down");
                            mMaterialDialog.dismiss();
                            finish();
                        }
                        return false;
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Yodo1CoreHelper.getInstance().onSplashDestroy(this);
        // Removing the queued jump keeps goMainActivity from running after the activity is
        // destroyed.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback only forwards to Yodo1CoreHelper after the framework call. The
        // activity adds no behaviour of its own.
        Yodo1CoreHelper.getInstance().onSplashStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Yodo1CoreHelper.getInstance().onSplashRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Yodo1CoreHelper.getInstance().onSplashResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Yodo1CoreHelper.getInstance().onSplashNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Yodo1CoreHelper.getInstance().onSplashPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Yodo1CoreHelper.getInstance().onSplashStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Yodo1CoreHelper.getInstance().onSplashActvityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                // Returning true swallows Back, so the user cannot leave the splash by pressing
                // Back outside a dialog.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
