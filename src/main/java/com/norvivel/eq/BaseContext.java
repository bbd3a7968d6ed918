/*
 * Static access to shared settings. loadFilter rebuilds a FilterVo from saved preference keys,
 * filling in defaults. The locale checks read the current_language string resource.
 */
package com.norvivel.eq;

import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.eq.bean.FilterVo;
import com.norvivel.eqpro.R;

/**
 * Settings the pages share: the quake filter saved by the settings page and the filter dialog,
 * and the language the app shows.
 */
public class BaseContext {

    /**
     * 从偏好读取过滤条件（键与 SettingFragment 相同）；type 默认 "ALL"，即所有来源
     */
    public static FilterVo loadFilter() {
        // Values go in constructor order: p_type, p_min_dis_mag, p_region, p_depth, units, p_time,
        // p_gmap_typ. Units fall back to the df_units resource when never saved.
        FilterVo filter = new FilterVo(
                BaseApplication.getAppPrefString("p_type", "ALL"),
                BaseApplication.getAppPrefString("p_min_dis_mag", ""),
                BaseApplication.getAppPrefString("p_region", "World"),
                BaseApplication.getAppPrefString("p_depth", ""),
                BaseApplication.getAppPrefString(EqConstants.UNITS_PREF_KEY,
                        BaseApplication.getStringById(R.string.df_units)),
                BaseApplication.getAppPrefString("p_time", ""),
                BaseApplication.getAppPrefString("p_gmap_typ", "Traffic"));
        // After this, unit and units hold the same value.
        filter.unit = filter.units;
        return filter;
    }

    /**
     * 界面语言（current_language 资源）是否为中文
     */
    public static boolean isChineseLocale() {
        // Matches "zh" anywhere in the resource value, so a value such as zh_TW counts as Chinese.
        // isEnglishLocale is a separate check, not the negation of this one.
        return StringUtils.contains(BaseApplication.getStringById(R.string.current_language), "zh");
    }

    public static boolean isNotChineseLocale() {
        return !isChineseLocale();
    }

    public static boolean isEnglishLocale() {
        return StringUtils.contains(BaseApplication.getStringById(R.string.current_language), "en");
    }
}
