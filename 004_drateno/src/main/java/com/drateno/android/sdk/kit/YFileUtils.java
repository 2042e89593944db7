/*
 * Reads and writes small text files in two places: the root of shared external storage and the
 * app-specific external files directory. Each read and write first calls hasStoragePermission,
 * which needs both storage permissions and mounted media; when that fails it logs and returns null
 * or does nothing. I/O errors are caught and logged, so callers only ever see a null result.
 * YDeviceUtils uses these methods to keep its device identifier across runs.
 */
package com.drateno.android.sdk.kit;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.drateno.android.sdk.base.Yodo1BaseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class YFileUtils {
    /**
     * The leading dot makes this a hidden file name.
     */
    public static final String YODO1FILE = ".drateno";

    /**
     * 保存到SD卡根目录.
     *
     * @param content content.
     */
    public static void writeFilesToSDCard(Context context, String content, String path) {
        // "content" is the text to write and "path" is the name relative to the storage root. The
        // file is opened in append mode, so each write adds to any earlier content.
        if (!hasStoragePermission(context)) {
            YLog.i("[YFileUtils]", "writeFilesToSDCard fail ：no sdcard,no permission.");
            return;
        }

        // The path is resolved against the shared storage root, not an app directory.
        File sdcardDir = Environment.getExternalStorageDirectory();
        File file = new File(sdcardDir, path);
        try {
            FileOutputStream fos = new FileOutputStream(file, true);
            // Text is encoded with the platform default charset.
            fos.write(content.getBytes());
            fos.close();
        } catch (Exception e) {
            YLog.i("[YFileUtils]", e);
        }
    }

    /*
     * Description: read files from sdcard
     * */
    public static String readFilesFromSDCard(Context context, String path) {
        String content = null;
        if (!hasStoragePermission(context)) {
            YLog.i("[YFileUtils]", "readFilesFromSDCard fail ：no sdcard,no permission.");
            return content;
        }
        File sdcardDir = Environment.getExternalStorageDirectory();
        try {
            File saveFile = new File(sdcardDir, path);
            // A missing file returns null with a log entry instead of raising.
            if (saveFile.exists()) {
                FileInputStream fis = new FileInputStream(saveFile);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The file is copied in 1024-byte chunks into memory and decoded as a single
                // string with the default charset, so an existing empty file yields "".
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                content = baos.toString();
                fis.close();
                baos.close();
            } else {
                YLog.i("[YFileUtils]", "readFilesFromSDCard fail ：no file");
            }
        } catch (Exception e) {
            YLog.i("[YFileUtils]", e);
        }
        return content;
    }

    /**
     * 保存到应用的外部存储目录.
     *
     * @param content content.
     */
    public static void writeFileToExternalStore(Context context, String content, String path, boolean append, String packName) {
        // A null packName gives the app's own external files directory root. append false replaces
        // the content.
        File sdcardDir = context.getExternalFilesDir(packName);
        // The permission check comes after the directory lookup, and on failure nothing is
        // written.
        if (!hasStoragePermission(context)) {
            YLog.i("[YFileUtils]", "writeFilesToSDCard fail ：no sdcard,no permission.");
        } else {
            File saveFile = new File(sdcardDir, path);
            try {
                FileOutputStream fos = new FileOutputStream(saveFile, append);
                fos.write(content.getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                YLog.i("[YFileUtils]", e);
            }
        }
    }

    /**
     * 外部存储数据读取.
     *
     * @param path file.
     */
    public static String readFilesFromExternalStore(Context context, String path, String packName) {
        String content = null;
        if (!hasStoragePermission(context)) {
            YLog.i("[YFileUtils]", "readFilesFromExternalStore fail ：no sdcard,no permission.");
            return content;
        }

        File sdcardDir = context.getExternalFilesDir(packName);
        try {
            File saveFile = new File(sdcardDir, path);
            // There is no existence check here; a missing file throws FileNotFoundException, which
            // is caught below, and null is returned.
            FileInputStream fis = new FileInputStream(saveFile);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            content = baos.toString();
            fis.close();
            baos.close();
        } catch (Exception e) {
            YLog.i("[YFileUtils]", e);
        }
        return content;
    }

    private static boolean hasStoragePermission(Context context) {
        // Both permissions must be granted and the storage state must be exactly MEDIA_MOUNTED;
        // read-only media fails this test.
        return YPermissionUtils.hasPermission(context,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * This only delegates to the base utility and does not apply the storage check.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return Yodo1BaseUtils.getUriForFile(context, authority, file);
    }
}
