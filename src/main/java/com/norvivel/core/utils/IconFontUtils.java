/*
 * Sets TextView text and colour and applies an icon font loaded from the app assets, so glyph
 * characters in the text show as icons. Most setters end in setIconFont. The text setters go
 * through setTextWithIcon, which does nothing for empty text. The typeface is created from the
 * asset again on every call.
 */
package com.norvivel.core.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.norvivel.core.BaseAppContext;

public class IconFontUtils {

    private static Typeface getIconTypeface() {
        return Typeface.createFromAsset(BaseAppContext.context().getAssets(), "fontawesome-webfont.ttf");
    }

    public static void setIconText(TextView tv, int img, String text) {
        // Joins the resource string, a space and the text, for example an icon glyph followed by
        // its label.
        String icon = BaseAppContext.context().getResources().getString(img) + " " + text;
        setTextWithIcon(tv, icon);
    }

    public static void setIconFont(TextView tv) {
        tv.setTypeface(getIconTypeface());
    }

    public static void setTextFromRes(TextView tv, int idRes){
        setTextWithIcon(tv, BaseAppContext.context().getString(idRes));
    }
    public static void setTextWithIcon(TextView tv, String text){
        // Empty text returns early, so neither the text nor the typeface changes.
        if(StringUtils.isEmpty(text))
            return;

        tv.setText(text);
        setIconFont(tv);
    }

    public static void setTextColorRes(TextView tv, int idRes){
        tv.setTextColor(BaseAppContext.context().getResources().getColor(idRes));
        setIconFont(tv);
    }


    public static void setColorAndText(TextView tv,int idResText,int idResColor){
        tv.setTextColor(BaseAppContext.context().getResources().getColor(idResColor));
        setTextFromRes(tv, idResText);
    }

    // 解析类似#36569c的色彩
    public static void setColorAndTextRes(TextView tv,int idResText,String hexColor){
        // If Color.parseColor rejects the hex string, the colour is left unchanged and the text is
        // still set.
        try {
            int color = Color.parseColor(hexColor);
            tv.setTextColor(color);
        } catch (Exception e) {
            // 颜色无效时忽略
        }
        setTextFromRes(tv, idResText);
    }

    /**
     * Same colour handling as setColorAndTextRes, but it only applies the font and does not touch
     * the text.
     */
    public static void setColorByHex(TextView tv,String hexColor){
        try {
            int color = Color.parseColor(hexColor);
            tv.setTextColor(color);
        } catch (Exception e) {
            // 颜色无效时忽略
        }
        setIconFont(tv);
    }

}
