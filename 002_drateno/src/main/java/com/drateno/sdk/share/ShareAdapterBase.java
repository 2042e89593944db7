/*
 * Is the base of every share adapter. A subclass implements showShare for its own share screen.
 * shareTo gives all adapters one generic route: it builds an ACTION_SEND intent from a
 * ChannelShareInfo, aims it at a platform's app and starts it. Any image goes out as a content URI
 * from the app's FileProvider, with a read grant. The outcome is reported synchronously through
 * the optional callback. The lifecycle and recording methods are do-nothing defaults.
 */
package com.drateno.sdk.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drateno.android.sdk.base.Yodo1BaseUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.share.callback.Yodo1ShareCallback;
import com.drateno.sdk.share.constants.Yodo1SNSType;
import com.drateno.sdk.share.entry.ChannelShareInfo;

import java.io.File;

/**
 * A share adapter, found by Yodo1ShareAdapterFactory under its code. showShare lets the user share
 * the info (choosing among the platforms it names); shareTo hands it to one platform's app with
 * Android's send intent. The lifecycle hooks do nothing unless an adapter's SDK needs them.
 */
public abstract class ShareAdapterBase {
    private static final String TAG = "[ShareAdapterBase]";

    /**
     * Authority of the app's FileProvider (package name + this suffix), through which the image is
     * passed to the platform's app.
     */
    public static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * Abstract, so every adapter must provide it, unlike the hooks below, which all have defaults.
     */
    public abstract void showShare(Activity activity, ChannelShareInfo info, Yodo1ShareCallback callback);

    /**
     * Whether this adapter can share at present. When false the SDK uses the "Drateno" adapter.
     */
    public boolean hasShowShare() {
        return true;
    }

    /**
     * Opens the platform's app with the title, text and link of info and, when imgPath names an
     * existing file, the image. Reports 1 once the app is opened, or 2 when the app is not
     * installed or the image cannot be passed. The callback may be null.
     */
    public void shareTo(Activity activity, Yodo1SNSType type, ChannelShareInfo info, Yodo1ShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // clientPackage returns null for None, All and any unlisted type. That leaves the intent
        // unrestricted, so any app that accepts ACTION_SEND can receive it.
        intent.setPackage(clientPackage(type));
        if (!TextUtils.isEmpty(info.getShareTitle())) {
            intent.putExtra(Intent.EXTRA_SUBJECT, info.getShareTitle());
        }
        String text = shareText(info);
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        String imgPath = info.getImgPath();
        try {
            // isFile() is false both for a missing path and for a directory, and either case sends
            // the share as text/plain only.
            if (!TextUtils.isEmpty(imgPath) && new File(imgPath).isFile()) {
                // Example: package com.example.game gives the authority
                // com.example.game.fileprovider. That authority must match a FileProvider declared
                // with a path that covers imgPath.
                Uri uri = Yodo1BaseUtils.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX,
                        new File(imgPath));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Without this read grant, the receiving app could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The MIME type is set on both branches before startActivity, because the
                // receiving app is matched by it.
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }
            // Throws when no app can take the intent, and the catch below then reports failure
            // instead of success.
            activity.startActivity(intent);
        } catch (Exception e) {
            // ActivityNotFoundException: the platform's app is not installed. IllegalArgumentException:
            // no FileProvider serves the image's folder.
            YLog.e(TAG, "shareTo " + type + " failed", e);
            if (callback != null) {
                callback.onResult(2, "share to " + type + " failed: " + e.getMessage(), type);
            }
            // Returning here stops the success report below from running as well.
            return;
        }
        YLog.d(TAG, "shareTo " + type + ", app opened");
        if (callback != null) {
            // Code 1 only means the platform's app was opened; whether the user finished the post
            // is not known here.
            callback.onResult(1, "success", type);
        }
    }

    public void onApplicationCreate(Application application) {
    }

    public void onActivityCreate(Activity activity) {
    }

    public void onActivityStart(Activity activity) {
    }

    public void onActivityRestart(Activity activity) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityPause(Activity activity) {
    }

    public void onActivityStop(Activity activity) {
    }

    public void onActivityDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onActivityNewIntent(Activity activity, Intent intent) {
    }

    /**
     * Screen recording: a share channel without a recorder is never recording, supports none and
     * ignores the calls.
     */
    public boolean isRecording(Activity activity) {
        return false;
    }

    /**
     * Because isRecordSupport is false by default, the start, stop and show calls below do
     * nothing.
     */
    public boolean isRecordSupport(Activity activity) {
        return false;
    }

    public void initRecord(Activity activity, String messageBoardId) {
    }

    public void setRecordType(Activity activity, int recordType) {
    }

    public void startRecord(Activity activity) {
    }

    public void stopRecord(Activity activity) {
    }

    public void showRecord(Activity activity) {
    }

    /**
     * The description and the link, one per line, leaving out empty parts.
     */
    private static String shareText(ChannelShareInfo info) {
        // Example: description "Play" and link "L" give "Play\nL". With only the link, the result
        // is "L", with no leading newline. With neither, the result is empty, and shareTo then
        // adds no EXTRA_TEXT.
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(info.getShareDesc())) {
            text.append(info.getShareDesc());
        }
        if (!TextUtils.isEmpty(info.getShareUrl())) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(info.getShareUrl());
        }
        return text.toString();
    }

    /**
     * Package of the platform's Android app; null (any app that takes the share) for None and All.
     */
    private static String clientPackage(Yodo1SNSType type) {
        // Yodo1SNSTypeWeixinMoments and Yodo1SNSTypeWeixinContacts map to the same package, so the
        // intent itself does not tell the two apart.
        switch (type) {
            case Yodo1SNSTypeWeixinMoments:
            case Yodo1SNSTypeWeixinContacts:
                return "com.tencent.mm";
            case Yodo1SNSTypeTencentQQ:
                return "com.tencent.mobileqq";
            case Yodo1SNSTypeSinaWeibo:
                return "com.sina.weibo";
            case Yodo1SNSTypeFacebook:
                return "com.facebook.katana";
            case Yodo1SNSTypeInstagram:
                return "com.instagram.android";
            case Yodo1SNSTypeTwitter:
                return "com.twitter.android";
            default:
                return null;
        }
    }
}
