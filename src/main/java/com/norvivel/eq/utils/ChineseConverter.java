package com.norvivel.eq.utils;

/**
 * 简体转繁体，与 com.norvivel.core.utils.ChineseConverter 是同一个转换.
 */
public class ChineseConverter {

    public static String toTraditional(String text) {
        return com.norvivel.core.utils.ChineseConverter.convert(text);
    }
}
