/*
 * Saves the chosen font-size level in app preferences. It turns that level into a javascript: URL
 * that sets the page body's font size as a percentage.
 */
package com.norvivel.core.utils;

import com.norvivel.core.base.BaseApplication;

/**
 * 网页正文字号：保存所选字号的序号，并生成设置字号的脚本.
 */
public class FontSizeUtils {

    private static final String KEY_FONT_SIZE = "KEY_FONT_SIZE";

    /**
     * 默认序号1为正常大小（100%），每级相差15%
     */
    private static final int DEFAULT_INDEX = 1;

    public static int getFontSizeIndex() {
        return BaseApplication.getAppPrefInt(KEY_FONT_SIZE, DEFAULT_INDEX);
    }

    public static void setFontSizeIndex(int index) {
        BaseApplication.putAppPrefInt(KEY_FONT_SIZE, index);
    }

    /**
     * 按保存的字号设置正文的脚本
     */
    public static String getScript() {
        return getFontSizeScript(getFontSizeIndex());
    }

    /**
     * 把正文字号设为第 index 级：0为85%，1为100%，2为115%，依此类推
     */
    public static String getFontSizeScript(int index) {
        // Each level is 15 points from 100. Index 3 gives 100 + (3 - 1) * 15 = 130%; no range
        // check is made on index.
        int percent = 100 + (index - DEFAULT_INDEX) * 15;
        return "javascript:document.body.style.fontSize='" + percent + "%';";
    }
}
