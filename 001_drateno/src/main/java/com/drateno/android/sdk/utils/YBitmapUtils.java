/*
 * Builds share images and shrinks bitmaps to a size cap. add2Bitmap decodes the main image from a
 * file and the logo and icon from assets, and scales the logo. It asks createQrCode for a code,
 * which overlayCenteredBitmap tops with the icon, then lays everything out on a white canvas whose
 * margins come from scaleByRatio. compose picks a sample size, decodes, and hands the result to
 * compressBitmapToSize, which steps JPEG quality down until the bytes fit a KB cap. All methods
 * are static and share no state, and the bitmap methods return new bitmaps or null.
 */
package com.drateno.android.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.share.constants.Yodo1SNSType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 1. 生成图片
 * 2. 图片质量压缩
 * 3. 图片大小压缩
 */
public class YBitmapUtils {
    /**
     * 生成分享图片: 主图 + logo + 二维码 + 邀请码
     * @param activity 用于读取assets
     * @param bg 主图文件路径
     * @param logoName assets中的logo图片
     * @param iconName assets中二维码中心的icon图片
     * @param url 二维码内容
     * @param inviteCode 邀请码文字
     * @param type 分享平台
     * @return 生成的图片, 失败时为null
     */
    public static Bitmap add2Bitmap(Activity activity,
                                            String bg,
                                            String logoName,
                                            String iconName,
                                            String url,
                                            String inviteCode,
                                            Yodo1SNSType type) {
        // 1. 初始化背景图
        File file = new File(bg);
        // A missing file ends generation with null before anything is decoded, so callers must
        // handle a null result.
        if (!file.exists()){
            YLog.e("生成图片失败，指定的图片地址不存在 : " + bg+ ", 如果图片地址正确，请检查应用是否拥有读取SD卡权限");
            return null;
        }
        // decodeFile gives null for a file that exists but cannot be decoded; that case falls
        // through to the null check below, together with a logo that failed to load from assets.
        Bitmap b_bg = BitmapFactory.decodeFile(bg);
        // 2. 初始化Logo
        Bitmap b_logo = getImageFromAssetsFile(activity, logoName);
        if (b_bg == null || b_logo == null) {
            YLog.e("生成图片失败，主图或logo无法解码 : " + bg + ", " + logoName);
            return null;
        }
        // 3. 初始化主图宽高
        int p_height = b_bg.getHeight();
        // Every margin and the font size below are derived from these two sides through
        // scaleByRatio, so the whole layout grows and shrinks with the main image.
        int p_width = b_bg.getWidth();
        YLog.i("createBitmap, 主图 p_width = " + p_width + ", p_height = " + p_height);
        // 4. 加载二维码内的icon图标
        Bitmap b_icon = null;
        if(!TextUtils.isEmpty(iconName)){
            b_icon = getImageFromAssetsFile(activity, iconName);
        }

        // The center icon is required here: an empty iconName or an asset that fails to load
        // aborts the whole image, even though createQrCode would accept a null icon.
        if(b_icon == null){
            YLog.e("生成图片失败，指定的logo地址不存在 : " + iconName + ", 如果图片地址正确，请检查应用assets中是否包含这张图");
            return null;
        }
        YLog.i("createBitmap, b_icon width = " + b_icon.getWidth() + ", height = " + b_icon.getHeight());

        // 5. 缩放Logo图, logo尺寸缩小比例默认为2.7，logo较宽且主图为横图时为1.5
        Matrix m_logo = new Matrix();
        float logoRatio = 2.7f;
        // The logo gets 1/1.5 of the main image width only when it is wider than half the main
        // image and the main image is landscape; otherwise it gets 1/2.7.
        if (b_logo.getWidth() * 2 > b_bg.getWidth() && p_width > p_height) {
            logoRatio = 1.5f;
        }
        // Turns the divisor into a scale factor so that the scaled logo width equals the main
        // width divided by the divisor. Example: main 1080 wide, logo 400 wide gives 1080 / 2.7 /
        // 400 = 1.0, so the logo stays 400 px.
        logoRatio = b_bg.getWidth() / logoRatio / b_logo.getWidth();
        YLog.i("createBitmap, 缩放logo logoRatio = " + logoRatio);
        // Equal x and y factors keep the logo's aspect ratio, and createBitmap with filter true
        // smooths the pixels of the new scaled copy.
        m_logo.postScale(logoRatio, logoRatio);
        Bitmap resizeBmp_logo = Bitmap.createBitmap(b_logo,0,0, b_logo.getWidth(),b_logo.getHeight(),m_logo, true);
        // The scaled logo height is both the QR code side and the height of the bottom row, so the
        // logo, code and invite text share one row.
        int resizeBmp_height = resizeBmp_logo.getHeight();

        YLog.i("createBitmap, 缩放logo resizeBmp_width = " + resizeBmp_logo.getWidth() + ", resizeBmp_height = " + resizeBmp_height);

        // 6. 创建二维码
        Bitmap b_code = null;
        if(!TextUtils.isEmpty(url)){
            // The QR code is square, with its side equal to the scaled logo height. With no url
            // there is no code, and the else branch draws the logo alone.
            b_code = createQrCode(url,resizeBmp_height, resizeBmp_height, b_icon, null);
        }

        // 7. 创建空白背景
        int bg_width = b_bg.getWidth() + scaleByRatio(p_width, p_height,50);
        // The canvas adds 50 units of width, 25 per side. It adds 50 units of height, 25 above the
        // main image and 25 between it and the row, plus the row of logo height and 20 units at
        // the bottom. Example: a 1024x1024 main image and a 300 px scaled logo give 1074 x 1394.
        int bg_height = b_bg.getHeight() + scaleByRatio(p_width, p_height,50) + resizeBmp_height + scaleByRatio(p_width, p_height,20);
        YLog.i("createBitmap, backgroundWidth = " + bg_width + ", height = " + bg_height);
        Bitmap b_background = Bitmap.createBitmap(bg_width, bg_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b_background);
        // White fills every pixel that no drawing covers, so the margins, the gaps and the area
        // around a short invite text stay white.
        canvas.drawColor(Color.WHITE);

        // 8. 在画布上绘制背景图
        int bgPoint = scaleByRatio(p_width, p_height,50);
        // The main image is drawn 25 units from the top, so the bottom row starts 25 units below
        // its lower edge.
        int bgRatioHeight = b_bg.getHeight() + bgPoint;
        Paint paint = new Paint();
        canvas.drawBitmap(b_bg, scaleByRatio(p_width, p_height,25), scaleByRatio(p_width, p_height,25), paint);
        YLog.i("createBitmap, 画主图 x= " + scaleByRatio(p_width, p_height,25) + ", y = " + scaleByRatio(p_width, p_height,25));
        YLog.i("channelCode=" + Yodo1Builder.getInstance().getChannelCode());
        //是否为FB分享
        boolean isSupportFb = type == Yodo1SNSType.Yodo1SNSTypeFacebook;
        // 9. 在画布上绘制码
        if(b_code != null && !Yodo1Builder.getInstance().getChannelCode().equals("TXWX")  && !isSupportFb){
            // This row is drawn only when a QR code exists, the channel code is not "TXWX" and the
            // share is not Facebook. Any other case draws the centered logo alone.
            canvas.drawBitmap(resizeBmp_logo, scaleByRatio(p_width, p_height,25), bgRatioHeight, paint);
            // In this branch the logo sits at the left margin and the code begins at the canvas
            // center. Example: a 1074 wide canvas puts the code at x = 537, or at 716 when the
            // logo is wider than half the main image.
            int qr_x_point = bg_width / 2;
            int qr_y_point = bgRatioHeight;
            // With a wide logo the code moves to two thirds of the width so it clears the logo.
            if (b_logo.getWidth() * 2 > b_bg.getWidth()) {
                qr_x_point = bg_width * 2 / 3;
            }

            // The code is drawn at its own size, the scaled logo height, with its top edge level
            // with the logo's top.
            canvas.drawBitmap(b_code, qr_x_point,qr_y_point, paint);
            YLog.i("createBitmap, 画二维码 qr_x_point= " + qr_x_point + ", qr_y_point = " + qr_y_point);
            if (!TextUtils.isEmpty(inviteCode)){
                // The text starts 5 units right of the code, whose width is resizeBmp_height.
                int qr_text_x_point = qr_x_point + resizeBmp_height + scaleByRatio(p_width, p_height, 5);
                // Same wide-logo test as for the code position, so the text stays 5 units to the
                // right of the moved code rather than the centered one.
                if (b_logo.getWidth() * 2 > b_bg.getWidth()) {
                    qr_text_x_point = bg_width * 2 / 3 + resizeBmp_height + scaleByRatio(p_width, p_height, 5);
                }
                TextPaint textPaint = new TextPaint();
                // Example for the size set below: a 1074x1394 canvas gives min(1074, 1394) / 1024,
                // about 1.05, so 30 becomes 31 px.
                textPaint.setColor(Color.RED);
                textPaint.setFakeBoldText(true);
                // The font is 30 units at the 1024 reference, measured on the full canvas, which
                // is larger than the main image.
                textPaint.setTextSize(getScaledValue(bg_width, bg_height));
                // The text wraps inside the space between its start and the 25-unit right margin.
                StaticLayout layout = new StaticLayout(inviteCode, textPaint, bg_width - scaleByRatio(p_width, p_height, 25) - qr_text_x_point, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                // Centers the text block vertically on the logo height, which equals the code
                // height. The translation is never undone, so anything drawn on this canvas
                // afterwards would be shifted.
                canvas.translate(qr_text_x_point, qr_y_point + resizeBmp_logo.getHeight() / 2 - layout.getHeight() / 2);
                // StaticLayout always draws from the canvas origin, which is why the canvas was
                // translated to the text position first.
                layout.draw(canvas);
            }
        } else {
            // The fallback draws only the scaled logo, centered horizontally at the row height; a
            // code made for this case and the invite text are left out.
            canvas.drawBitmap(resizeBmp_logo, (bg_width - resizeBmp_logo.getWidth()) / 2, bgRatioHeight, paint);
        }
        canvas.save();
        canvas.restore();
        // The returned bitmap is a new one owned by the caller; the decoded inputs and the scaled
        // logo are not recycled in this method.
        return b_background;
    }

    /***
     * 压缩到指定大小
     * @param bitmap 原图
     * @param max 最大大小(KB)
     * @return 压缩后的图片
     */
    public static Bitmap compressBitmapToSize(Bitmap bitmap, final int max){
        // bitmap must not be null, since the first compress call dereferences it; it is never
        // modified, as every pass works on encoded bytes.
        Bitmap resultBitmap = bitmap;
        //质量压缩
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // When this first encoding already fits max, the loop is skipped and the quality-100 bytes
        // are decoded as the result.
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        int index = 100;
        // Size is compared in whole KB by integer division, so up to 1023 extra bytes still pass.
        // Qualities tried are 100, 90 and so on down to 10. After 10 the loop stops even if the
        // result is still above max.
        while (out.toByteArray().length / 1024 > max) {
            // Reset discards the previous pass, so each size check measures only the latest
            // encoding.
            out.reset();
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, index, out);
            if(index < 20){
                break;
            }
            index -= 10;
        }
        // The result is decoded from the JPEG bytes, so it is a new opaque bitmap with any
        // transparency lost.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, null);
    }

    /***
     * 压缩(图片宽高 + 质量压缩)
     * @param bitmap 原图
     * @param max 最大大小(KB)
     * @return 压缩后的图片
     */
    public static Bitmap compose(Bitmap bitmap, final int max){
        int index = 100;
        Bitmap resultBitmap = bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, index, out);
        // len is the full-quality size in whole KB, used only to decide whether the quality-30
        // pass runs.
        int len = out.toByteArray().length / 1024;
        //大于1024k,先以30的质量压缩
        if (len > 1024) {
            // Images over 1024 KB at full quality are re-encoded at quality 30 before sampling.
            out.reset();
            // These quality-30 bytes replace the full-quality ones, so the sampled decode at the
            // end reads them.
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        //图片分辨率以 1000f * 1000f为标准
        float newWidth = 1000f;
        float newHeight = 1000f;
        int w = opts.outWidth;
        int h = opts.outHeight;

        int scale = 1;
        // The sample size is the longer side divided by 1000, truncated. Example: a 2500 px long
        // side gives 2. A square image takes neither branch and stays at 1.
        if (w > h && w > newHeight) {
            scale = (int) (w / newHeight);
        } else if (w < h && h > newWidth) {
            scale = (int) (h / newWidth);
        }
        if (scale <= 0) {
            scale = 1;
        }
        // inSampleSize shrinks each side of the decoded image by about this factor, and
        // compressBitmapToSize then lowers the quality until the bytes fit max.
        opts.inSampleSize = scale;
        // The image is thus JPEG-encoded at least twice before the result is returned, once in
        // this method and again inside compressBitmapToSize.
        return compressBitmapToSize(BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, opts),max);
    }

    /***
     * 压缩图片（最大700k）
     * @param bitmap 原图
     * @return 压缩后的图片
     */
    public static Bitmap compose(Bitmap bitmap){
        // Upload cap is 700 KB.
        return compose(bitmap,700);
    }

    /**
     * Converts a length designed for a 1024 x 1024 image using the smaller of the two axis ratios,
     * rounded. Example: 2048x1536 gives a factor of 1.5, so 50 becomes 75.
     */
    private static int scaleByRatio(int scaleWidth, int scale_height, int number){
        // Division is in float, so images under 1024 px give factors below 1. Example: 512x768
        // gives 0.5, and 25 becomes 12.5, rounded to 13.
        double size = (double) number * Math.min(scaleWidth / 1024.0f, scale_height / 1024.0f);
        return (int) Math.round(size);
    }

    /**
     * Same rule as scaleByRatio with a fixed length of 30. Example: 1062x850 gives a factor of
     * about 0.83, so the result is 25.
     */
    public static long getScaledValue(int scaleWidth, int scale_height){
        double size = Math.min(scaleWidth / 1024.0f, scale_height / 1024.0f) * 30.0;
        return Math.round(size);
    }

    /**
     * 加载本地化位图
     * @param context 上下文
     * @param fileName assets中的文件名
     * @return 位图, 读取失败时为null
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName){
        Bitmap image = null;
        // fileName is resolved against the assets root, as AssetManager.open expects.
        AssetManager am = context.getResources().getAssets();
        // Any failure, whether a missing asset or an undecodable stream, is printed and yields
        // null.
        try {
            InputStream is = am.open(fileName);
            // decodeStream returns null for data it cannot decode without throwing, so a null
            // result can come from either this path or the catch.
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * 生成二维码<br>
     * 要转换的地址或字符串,可以是中文<br>
     * @param content 二维码内容
     * @param widthPix 宽度
     * @param heightPix 高度
     * @param logoBm 二维码中心的logo, 可为null
     * @param filePath 未使用
     * @return 二维码图片, 失败时为null
     */
    public static Bitmap createQrCode(String content, int widthPix,
                                      int heightPix, Bitmap logoBm, String filePath) {
        try {
            // Null or empty content returns null before the encoder runs.
            if (content == null || "".equals(content)) {
                return null;
            }

            // 配置参数
            Map<EncodeHintType, Object> hp = new HashMap<EncodeHintType, Object>();
            // This hint decides how the content string becomes bytes, so non-ASCII text is encoded
            // as UTF-8.
            hp.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets the code survive the center icon covering modules.
            hp.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // Margin 0 makes the modules fill the whole bitmap with no quiet zone. The surrounding
            // white canvas provides the border.
            hp.put(EncodeHintType.MARGIN, 0);

            // 生成矩阵
            BitMatrix matrix = new QRCodeWriter()
                    .encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hp);

            // Row-major layout: the pixel at (x, y) is at y * widthPix + x.
            int[] pixels = new int[widthPix * heightPix];

            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // The matrix is read one cell per output pixel across widthPix by heightPix.
                    if (matrix.get(x, y)) {
                        // Set modules become opaque black and the others opaque white, so the code
                        // has no transparent pixels under the icon.
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }

            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix,
                    Bitmap.Config.ARGB_8888);
            // A stride of widthPix matches the row-major layout of pixels, so the rows are copied
            // in order.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            if (logoBm != null) {
                // The plain code is replaced by a new composited copy; the icon argument is only
                // drawn from.
                bitmap = overlayCenteredBitmap(bitmap, logoBm);
            }

            return bitmap;
        } catch (Exception e) {
            // Encoder failures return null. add2Bitmap then draws only the centered logo.
            e.printStackTrace();
        }
        return null;
    }

    // 在二维码中心叠加logo
    private static Bitmap overlayCenteredBitmap(Bitmap base, Bitmap overlay) {
        // A null base yields null. A null or zero-size overlay returns the base unchanged.
        if (base == null)
            return null;
        if (overlay == null)
            return base;

        int baseWidth = base.getWidth();
        int baseHeight = base.getHeight();

        int overlayWidth = overlay.getWidth();
        int overlayHeight = overlay.getHeight();

        if (baseWidth == 0 || baseHeight == 0) {
            return null;
        } else if (overlayWidth == 0 || overlayHeight == 0) {
            return base;
        }

        // logo缩放到二维码宽度的1/5
        float rate = (baseWidth * 1.0f) / 5 / overlayWidth;

        // Example for the rate above: a 300 px base and a 120 px wide icon give 300 / 5 / 120 =
        // 0.5, so the icon is drawn 60 px wide.
        Bitmap bitmap = Bitmap.createBitmap(baseWidth, baseHeight,
                Bitmap.Config.ARGB_8888);

        try {
            Canvas canvas = new Canvas(bitmap);
            // The code is drawn first, unscaled at the origin, before the scale that applies only
            // to the icon.
            canvas.drawBitmap(base, 0, 0, null);
            // Scaling about the center keeps a centered drawing centered: the icon's unscaled
            // centered position maps to a centered box rate times its size.
            canvas.scale(rate, rate, baseWidth / 2, baseHeight / 2);
            // The height uses the same width-based rate, so the icon keeps its aspect ratio even
            // when it is not square.
            canvas.drawBitmap(overlay, (baseWidth - overlayWidth) / 2, (baseHeight - overlayHeight) / 2,
                    null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // A drawing failure discards the composite, so createQrCode also returns null in this
            // case.
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }

}
