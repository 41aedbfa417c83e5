package com.evralix.qianghongbao.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String helpers: MD5, date text, font size by screen width.
 */
public class StringUtil {

    /** Lower-case hex MD5 of the UTF-8 bytes of the string ("" for null). */
    public static String getMd5Value(String str) {
        if (str == null) {
            str = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** Text size (sp) scaled by the screen width, against a 360dp wide screen. */
    public static float getFontSize(Context context, int textSize) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float widthDp = dm.widthPixels / dm.density;
        return textSize * widthDp / 360f;
    }

    /** "yyyy-MM-dd HH:mm:ss" text of a date. */
    public static String dataFormat(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}
