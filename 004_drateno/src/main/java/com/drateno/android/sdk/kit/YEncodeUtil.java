/*
 * Hex-encoding helpers plus two digests. MD5Encode turns a string into lowercase hex through
 * bytesToHex and byteToHex. sha hashes the app's signing certificates with SHA-1 and formats the
 * result through bytesToColonHex as uppercase hex pairs joined by colons.
 */
package com.drateno.android.sdk.kit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class YEncodeUtil {

    /**
     * This lowercase table is used by byteToHex, while the uppercase char table below serves the
     * colon format.
     */
    private static final String[] hexDigits = {"0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    private final static char[] hexDigitsUpper = "0123456789ABCDEF".toCharArray();

    private static String bytesToHex(byte value[]) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < value.length; i++) {
            stringBuffer.append(byteToHex(value[i]));
        }
        return stringBuffer.toString();
    }

    private static String byteToHex(byte b) {
        // Java bytes are signed, so adding 256 maps -1 to 255. That gives d1=15 and d2=15, so
        // "ff"; 0x0A gives "0a".
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    private static String bytesToColonHex(final byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble is masked and shifted, then the low nibble is masked, so 0xAB gives
            // "AB". No colon follows the last byte, so a 20-byte SHA-1 becomes 59 characters.
            hex.append(hexDigitsUpper[(bytes[i] & 0xf0) >>> 4]);
            hex.append(hexDigitsUpper[bytes[i] & 0x0F]);
            if (i < (bytes.length - 1)) {
                hex.append(":");
            }
        }
        return hex.toString();
    }

    public static String MD5Encode(String origin) {
        // Null input returns null before any digest work.
        if (null == origin)
            return null;

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // If MD5 is unavailable, the input string itself is returned unhashed.
        String resultString = origin;
        if (null != messageDigest) {

            // getBytes uses the platform default charset, and the 16-byte digest becomes 32
            // lowercase hex characters.
            resultString = bytesToHex(messageDigest.digest(origin.getBytes()));
        }
        return resultString;
    }

    public static String sha(Context context) {
        String sha = null;
        Signature[] sigs = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Every signature is fed into one digest in array order, so several certificates yield
            // one combined hash; a null array hashes empty input.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            sigs = pi.signatures;
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            if (sigs != null) {
                for (Signature sig : sigs) {
                    md.update(sig.toByteArray());
                }
            }
            byte[] result = md.digest();
            sha = bytesToColonHex(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sha;
    }
}
