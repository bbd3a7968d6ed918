/*
 * Strips HTML markup with Android's Html.fromHtml and passes null through as null.
 */
package com.norvivel.core.utils;

import android.text.Html;

/**
 * HTML 工具类.
 */
public class HtmlUtils {

    /**
     * 去掉标签，得到纯文本（<br/> 变为换行）
     */
    public static String toPlainText(String html) {
        if (html == null) {
            return null;
        }
        return Html.fromHtml(html).toString();
    }
}
