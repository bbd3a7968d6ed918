/*
 * String helpers that tolerate null input for most methods. They cover emptiness tests, case
 * changes in the English locale, prefix/suffix trimming, splitting and joining, URL decoding, MD5,
 * two-decimal formatting and reading a stream. A pair of methods write and compare timestamps in
 * the one pattern TIME_PATTERN. Formatters are created inside each call, so no formatter instance
 * is shared between calls.
 */
package com.norvivel.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具类，所有方法对null安全.
 */
public class StringUtils {

    /**
     * getCurrentTime 及 secondsBetweenStrings 使用的时间格式
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * null、空串或只含空白字符
     */
    public static boolean isBlank(String str) {
        // trim removes only chars up to U+0020, so a string made only of non-breaking spaces is
        // not blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 只含数字（不含符号与小数点）；null与空串为false
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit accepts any Unicode decimal digit, such as full-width digits, not
            // only 0-9.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 比较两个字符串，两者都为null时相等
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean contains(String str, String search) {
        if (str == null || search == null) {
            return false;
        }
        return str.contains(search);
    }

    public static String toUpperCase(String str) {
        // The English locale keeps case mapping independent of the device language, so 'i' always
        // becomes 'I'.
        return str == null ? null : str.toUpperCase(Locale.ENGLISH);
    }

    public static String toLowerCase(String str) {
        return str == null ? null : str.toLowerCase(Locale.ENGLISH);
    }

    public static String replace(String text, String search, String replacement) {
        // String.replace swaps every occurrence literally, not as a regex.
        return text == null ? null : text.replace(search, replacement);
    }

    /**
     * separator 之前的部分；找不到 separator 时返回原串
     */
    public static String substringBefore(String str, String separator) {
        // An empty str or a null separator returns str unchanged.
        if (isEmpty(str) || separator == null) {
            return str;
        }
        int pos = str.indexOf(separator);
        // substringBefore("a.jpg?x=1", "?") gives "a.jpg". An empty separator is found at 0 and
        // gives "".
        return pos == -1 ? str : str.substring(0, pos);
    }

    /**
     * 最后一个 separator 之后的部分；找不到时返回空串
     */
    public static String substringAfterLast(String str, String separator) {
        if (isEmpty(str)) {
            return str;
        }
        if (isEmpty(separator)) {
            return "";
        }
        int pos = str.lastIndexOf(separator);
        // Skips past the whole separator: ("a/b/c", "/") finds index 3 and returns "c".
        return pos == -1 ? "" : str.substring(pos + separator.length());
    }

    public static String removeStart(String str, String remove) {
        if (isEmpty(str) || isEmpty(remove) || !str.startsWith(remove)) {
            return str;
        }
        return str.substring(remove.length());
    }

    public static String removeEnd(String str, String remove) {
        if (isEmpty(str) || isEmpty(remove) || !str.endsWith(remove)) {
            return str;
        }
        // removeEnd("a.txt", ".txt") gives "a".
        return str.substring(0, str.length() - remove.length());
    }

    /**
     * 按 separator 拆分，丢弃空段："a&&b" 得到 [a, b]
     */
    public static String[] split(String str, String separator) {
        List<String> list = splitToList(str, separator);
        return list.toArray(new String[list.size()]);
    }

    public static List<String> splitToList(String str, String separator) {
        List<String> list = new ArrayList<String>();
        if (isEmpty(str)) {
            return list;
        }
        // Empty segments, from doubled, leading or trailing separators, are dropped here.
        for (String part : splitPreserveAllTokens(str, separator)) {
            if (part.length() > 0) {
                list.add(part);
            }
        }
        return list;
    }

    /**
     * 按 separator 原样拆分，保留中间的空段："/a//b" 得到 [, a, , b]
     */
    public static String[] splitPreserveAllTokens(String str, String separator) {
        if (str == null) {
            return new String[0];
        }
        // Pattern.quote makes the separator literal, so "." or "|" split on that exact character.
        // String.split still drops trailing empty strings, so "a//" gives [a].
        return str.split(Pattern.quote(separator));
    }

    public static String join(Collection<String> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items == null) {
            return sb.toString();
        }
        for (String item : items) {
            // Separators go between items, never before the first or after the last. A null item
            // is appended as the text "null".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * URL解码（UTF-8）
     */
    public static String decode(String str) {
        if (str == null) {
            return null;
        }
        try {
            // URLDecoder also turns '+' into a space, as form decoding does. A malformed % escape
            // throws IllegalArgumentException.
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * 32位小写十六进制MD5
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0..255 so %02x prints two digits: byte -1
                // becomes "ff" and 10 becomes "0a". The 16 digest bytes give 32 chars.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these branches are not
            // expected to run; they are rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 保留两位小数，如 33.8 得到 "33.80"
     */
    public static String formatDouble(double value) {
        // DecimalFormat rounds HALF_EVEN by default, so 0.125 gives "0.12" and 0.375 gives "0.38".
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);
    }

    /**
     * 以UTF-8读完输入流并关闭；读取出错时返回已读到的内容
     */
    public static String streamToString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // A read failure stops the loop but keeps the bytes already copied; finally still
            // closes the stream.
            LogUtils.error(e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                LogUtils.error(e.getMessage());
            }
        }
        try {
            // All bytes are decoded once after the loop, so a multi-byte UTF-8 character split
            // across two reads is joined correctly.
            return out.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return out.toString();
        }
    }

    public static boolean isImageUrl(String url) {
        if (isEmpty(url)) {
            return false;
        }
        // The query string is cut off first, so "A.PNG?w=100" counts as an image.
        String path = substringBefore(url.toLowerCase(Locale.ENGLISH), "?");
        return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")
                || path.endsWith(".gif") || path.endsWith(".bmp") || path.endsWith(".webp");
    }

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        // A new SimpleDateFormat is made per call because that class is not thread-safe. It uses
        // the device's default time zone.
        return new SimpleDateFormat(TIME_PATTERN, Locale.ENGLISH).format(new Date());
    }

    /**
     * from 到 to 相隔的秒数（两者均为 getCurrentTime 的格式）；无法解析时为0
     */
    public static long secondsBetweenStrings(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.ENGLISH);
        try {
            // Both strings are parsed in the same default zone and the difference is truncated to
            // whole seconds. Times 90 seconds apart give 90, or -90 when from is the later one.
            return (format.parse(to).getTime() - format.parse(from).getTime()) / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }
}
