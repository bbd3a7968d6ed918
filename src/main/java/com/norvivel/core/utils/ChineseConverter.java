/*
 * Converts simplified Chinese to traditional one char at a time. A static block pairs the two
 * strings by position into a map once, when the class loads, and convert looks up every char of
 * the input in that map.
 */
package com.norvivel.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 简体转繁体（zh_TW显示用）。只含本应用文字用到的字：相对时间的用词与地震地名常用字.
 */
public class ChineseConverter {

    private static final String SIMPLIFIED =
            "后个周钟纪刚国湾县区岛屿东门马亚尔兰乌罗诺鲁苏维达库图际广云贵辽宁龙陕肃庆坝汉张长赣琼峡滨荣"
            + "乐临兴丰宝凤凉齐萨伦韩与边几内万联宾汤腊奥济缅挝岭沟滩镇乡阳阴连冈兹别叙华纽约级发时间经纬远处"
            + "带线陆杂测报灾险风无条开莲";

    private static final String TRADITIONAL =
            "後個週鐘紀剛國灣縣區島嶼東門馬亞爾蘭烏羅諾魯蘇維達庫圖際廣雲貴遼寧龍陝肅慶壩漢張長贛瓊峽濱榮"
            + "樂臨興豐寶鳳涼齊薩倫韓與邊幾內萬聯賓湯臘奧濟緬撾嶺溝灘鎮鄉陽陰連岡茲別敘華紐約級發時間經緯遠處"
            + "帶線陸雜測報災險風無條開蓮";

    private static final Map<Character, Character> TABLE = new HashMap<Character, Character>();

    static {
        // Pairs by index, so a new character must be appended at the same position in both
        // strings. A simplified character listed twice keeps its last pairing.
        for (int i = 0; i < SIMPLIFIED.length(); i++) {
            TABLE.put(SIMPLIFIED.charAt(i), TRADITIONAL.charAt(i));
        }
    }

    /**
     * 逐字转换，表中没有的字原样保留；null返回null
     */
    public static String convert(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Chars not in the table pass through unchanged, ASCII included, so "后3" becomes "後3".
            Character t = TABLE.get(c);
            sb.append(t != null ? t.charValue() : c);
        }
        return sb.toString();
    }
}
