/*
 * Shares content through a chosen social platform. showShare decodes the bit mask in the share
 * info into platform types, shows a picker dialog when more than one applies, and hands the chosen
 * type to shareToChannel. shareToChannel may first compose a poster image, which needs storage
 * permission and is written as a JPEG into the app's external pictures folder. It then forwards
 * the info to the per-platform adapter from Yodo1ShareAdapterFactory, falling back to the
 * "AndroidSystem" adapter. Failures found here report code 2, cancelling the picker reports code
 * 0, and the callback may be null throughout.
 */
package com.drateno.sdk.share;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Formatter;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPermissionUtils;
import com.drateno.android.sdk.utils.ShareImageUtils;
import com.drateno.sdk.share.callback.Yodo1ShareCallback;
import com.drateno.sdk.share.constants.Yodo1SNSType;
import com.drateno.sdk.share.entry.ChannelShareInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ShareAdapterDrateno extends ShareAdapterBase {

    public String getShareCode() {
        return "Drateno";
    }

    @Override
    public boolean hasShowShare() {
        return true;
    }

    /**
     * Returns true when hasPermission reports the storage permissions missing, after starting a
     * request for them. It does not wait for the user's answer, so the caller aborts and a new
     * share attempt is needed once permission is granted.
     */
    private boolean checkStoragePermission(final Activity activity) {
        final String[] requestPermissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(YPermissionUtils.hasPermission(activity, requestPermissions)) {
            return false;
        }
        YPermissionUtils.request(activity, requestPermissions);
        return true;
    }

    @Override
    public void showShare(final Activity activity, final ChannelShareInfo info, final Yodo1ShareCallback callback) {
        final ArrayList<Yodo1SNSType> shareTypes = parseShareChannel(info.getShareChannel());
        if (shareTypes.size() > 0) {
            // A single platform skips the picker and shares directly; the dialog only appears for
            // two or more.
            if (shareTypes.size() == 1) {
                shareToChannel(activity, shareTypes.get(0), info, callback);
            } else {
                YLog.i("ShareAdapterYodo1","打开分享对话框" + shareTypes.size());
                // Cancelling the picker reports code 0 with type None. Picking a type runs the
                // same path as the single-platform case.
                new ShareSelectDialog(activity, shareTypes) {

                    @Override
                    protected void onCancel() {
                        if (callback != null) {
                            callback.onResult(0, "cancel", Yodo1SNSType.Yodo1SNSTypeNone);
                        }
                    }

                    @Override
                    protected void onTypeSelected(Yodo1SNSType selectedType) {
                        shareToChannel(activity, selectedType, info, callback);
                    }
                }.show();
            }
        } else {
            // Reached when no known flag matched the share channel; the callback gets code 2 with
            // a null type.
            YLog.e("ShareAdapterYodo1", "不支持此类型分享,请正确设置info内ShareChannel的值.info.getShareChannel() = " + info.getShareChannel());
            if (callback != null) {
                callback.onResult(2, "没有可以用于分享的客户端平台", null);
            }
        }
    }

    private void shareToChannel(final Activity activity, Yodo1SNSType shareTo, final ChannelShareInfo info, final Yodo1ShareCallback callback) {
        YLog.i("ShareAdapterYodo1","跳到指定分享 - " + shareTo);
        // The moments flag is written onto the caller's info object, so it stays set if the same
        // info is reused for another share.
        if (shareTo == Yodo1SNSType.Yodo1SNSTypeWeixinMoments) {
            info.setIsShareMoments(true);
        }
        if (info.isNeedCompositeImg()) {
            if (checkStoragePermission(activity)) {
                String msg = "permission not granted.";
                YLog.i("ShareAdapterYodo1", msg);
                if (callback != null) {
                    callback.onResult(2, msg, shareTo);
                }
                return;
            }
            try {
                // Any exception from composing or writing the poster lands in the catch below and
                // is reported as an image failure. This includes one caused by a missing storage
                // directory.
                String filePath = createPosterImage(activity, info.getImgPath(), info.getQrShareLogo(), info.getIconName(), info.getShareUrl(), info.getQrText(), shareTo);
                YLog.i("ShareAdapterYodo1","分享图片的路径：  - " + filePath);
                // An empty path means the poster could not be written; it is reported below.
                if (filePath.isEmpty()) {
                    throw new IllegalStateException("poster not written");
                }
                // The info's image path is overwritten with the poster's path, so the target
                // adapter shares the composed poster rather than the source image.
                info.setImgPath(filePath);
            }catch (Exception e){
                YLog.i("ShareAdapterYodo1", e);
                if (callback != null) {
                    callback.onResult(2, "图片处理失败", shareTo);
                }
                return;
            }
        }
        // Adapters are looked up by the type's code. When none is registered, the generic
        // "AndroidSystem" adapter is tried, and only when that is also absent does the share fail
        // with code 2.
        ShareAdapterBase shareAdapter = Yodo1ShareAdapterFactory.getInstance().getShareAdapter(shareTo.getCode());
        YLog.i("ShareAdapterYodo1", "shareToChannel 指定分享SNS:" + shareTo + "  shareAdapter:" + shareAdapter);
        if (shareAdapter == null) {
            shareAdapter = Yodo1ShareAdapterFactory.getInstance().getShareAdapter("AndroidSystem");
            YLog.i("ShareAdapterYodo1","没有sns对应shareAdapter,调用AndroidSystem:" + shareAdapter);
            if (shareAdapter == null) {
                if (callback != null) {
                    callback.onResult(2,"分享插件没有引入",shareTo);
                }
                return;
            }
        }
        shareAdapter.shareTo(activity, shareTo, info, callback);
    }

    /**
     * Tests each flag with a bitwise AND, so a mask combining several flags yields several types
     * in the order of these checks; for example, Moments|QQ gives [Moments, QQ].
     */
    private ArrayList<Yodo1SNSType> parseShareChannel(int shareChannel) {
        ArrayList<Yodo1SNSType> shareTypes = new ArrayList<Yodo1SNSType>();
        if ((shareChannel & Yodo1SNSType.Yodo1SNSTypeWeixinMoments.getValue()) == Yodo1SNSType.Yodo1SNSTypeWeixinMoments.getValue()) {
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeWeixinMoments);
        }
        if ((shareChannel & Yodo1SNSType.Yodo1SNSTypeWeixinContacts.getValue()) == Yodo1SNSType.Yodo1SNSTypeWeixinContacts.getValue()) {
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeWeixinContacts);
        }
        if ((shareChannel & Yodo1SNSType.Yodo1SNSTypeTencentQQ.getValue()) == Yodo1SNSType.Yodo1SNSTypeTencentQQ.getValue()) {
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeTencentQQ);
        }
        if ((shareChannel & Yodo1SNSType.Yodo1SNSTypeSinaWeibo.getValue()) == Yodo1SNSType.Yodo1SNSTypeSinaWeibo.getValue()) {
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeSinaWeibo);
        }
        if ((shareChannel & Yodo1SNSType.Yodo1SNSTypeFacebook.getValue()) == Yodo1SNSType.Yodo1SNSTypeFacebook.getValue()) {
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeFacebook);
        }
        if ((shareChannel & Yodo1SNSType.Yodo1SNSTypeInstagram.getValue()) == Yodo1SNSType.Yodo1SNSTypeInstagram.getValue()) {
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeInstagram);
        }
        if ((shareChannel & Yodo1SNSType.Yodo1SNSTypeTwitter.getValue()) == Yodo1SNSType.Yodo1SNSTypeTwitter.getValue()) {
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeTwitter);
        }
        if ((shareChannel & Yodo1SNSType.Yodo1SNSTypeMessager.getValue()) == Yodo1SNSType.Yodo1SNSTypeMessager.getValue()) {
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeMessager);
        }
        if ((shareChannel & Yodo1SNSType.Yodo1SNSTypeDouyin.getValue()) == Yodo1SNSType.Yodo1SNSTypeDouyin.getValue()) {
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeDouyin);
        }
        // Only an exact match with the All value replaces the list. The replacement uses a fixed
        // order that puts Contacts before Moments, unlike the per-flag order above.
        if (shareChannel == Yodo1SNSType.Yodo1SNSTypeAll.getValue()) {
            shareTypes.clear();
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeWeixinContacts);
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeWeixinMoments);
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeTencentQQ);
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeSinaWeibo);
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeFacebook);
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeInstagram);
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeTwitter);
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeMessager);
            shareTypes.add(Yodo1SNSType.Yodo1SNSTypeDouyin);
        }
        return shareTypes;
    }

    /**
     * Composes the poster bitmap, compresses it per platform and writes it as a JPEG. Returns the
     * absolute file path, or an empty string when writing fails.
     */
    private String createPosterImage(Activity activity, String shareImgPath, String qrShareLogo, String appName, String shareUrl, String qrText, Yodo1SNSType type) {

        YLog.i("ShareAdapterYodo1", "getYodo1Poster call ...path:" + shareImgPath + " logoAssetName:" + qrShareLogo);

        Bitmap bitmap = ShareImageUtils.generateShareImage(activity, shareImgPath, qrShareLogo, appName, shareUrl, qrText, type);

        // Both WeChat types use compressAndScale with 32; every other platform uses
        // compressForUpload.
        if (type == Yodo1SNSType.Yodo1SNSTypeWeixinContacts || type == Yodo1SNSType.Yodo1SNSTypeWeixinMoments) {
            bitmap = ShareImageUtils.compressAndScale(bitmap, 32);
        } else {
            bitmap = ShareImageUtils.compressForUpload(bitmap);
        }

        // Every file already in the app's external pictures folder is deleted before writing.
        // getExternalFilesDir returns null when external storage is unavailable, and the exception
        // that follows is caught by the caller.
        File picFileDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (picFileDir.exists()) {
            for (final File picFile : picFileDir.listFiles()) {
                picFile.delete();
            }
        } else {
            picFileDir.mkdirs();
        }

        // currentThreadTimeMillis is the calling thread's CPU time, not wall-clock time; here it
        // only varies the file name.
        File imageFile = new File(picFileDir, "drateno_poster" + SystemClock.currentThreadTimeMillis() + ".jpg");
        activity.getExternalCacheDir();
        // try-with-resources closes the stream on both paths, and on success the path is returned
        // before the log below.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            return imageFile.getAbsolutePath();
        } catch (Exception e) {
            YLog.e("ShareAdapterYodo1", e);
        }

        YLog.i("ShareAdapterYodo1", "getYodo1Poster call ...bitmapSize:" + Formatter.formatFileSize(activity, imageFile.length()));

        // An empty string is the failure signal that shareToChannel turns into an exception.
        return "";
    }
}
