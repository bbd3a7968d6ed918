package com.norvivel.eq.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.bean.Page;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.eq.bean.FilterVo;
import com.norvivel.eqpro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类：过滤条件对话框和提示、截屏、已安装应用的检查等
 */
public class AppUtils {

    /**
     * 最近一次截屏，分享时使用
     */
    public static Bitmap screenshot;

    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(-?\\d+(\\.\\d+)?)");

    /**
     * 过滤条件对话框：来源、最小震级、地区、时间，选项来自设置页的数组。确定后按设置页的键保存
     * （BaseContext.loadFilter 读取），并回调 listener。
     */
    public static void showFilterDialog(final Activity activity, final FilterVo filter,
                                        final FilterChangeListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_filter, null);
        final Spinner typeSpinner = initSpinner(activity, view, R.id.sp_filter_type,
                R.array.type_list_preference, R.array.type_list_value_preference, filter.type);
        final Spinner mgSpinner = initSpinner(activity, view, R.id.sp_filter_mg,
                R.array.min_dis_mag_preference, R.array.min_dis_mag_value_preference, filter.minDisMag);
        final Spinner regionSpinner = initSpinner(activity, view, R.id.sp_filter_region,
                R.array.p_region, R.array.p_region_value, filter.region);
        final Spinner timeSpinner = initSpinner(activity, view, R.id.sp_filter_time,
                R.array.p_time, R.array.p_time_value, filter.time);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.filter_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        filter.type = saveChoice(activity, "p_type", typeSpinner, R.array.type_list_value_preference);
                        filter.minDisMag = saveChoice(activity, "p_min_dis_mag", mgSpinner, R.array.min_dis_mag_value_preference);
                        filter.region = saveChoice(activity, "p_region", regionSpinner, R.array.p_region_value);
                        filter.time = saveChoice(activity, "p_time", timeSpinner, R.array.p_time_value);
                        if (listener != null) {
                            listener.onFilterChanged();
                        }
                    }
                })
                .show();
    }

    private static Spinner initSpinner(Context context, View view, int spinnerId, int labelsId,
                                       int valuesId, String value) {
        Spinner spinner = (Spinner) view.findViewById(spinnerId);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, labelsId,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        int index = indexOf(context.getResources().getStringArray(valuesId), value);
        spinner.setSelection(index < 0 ? 0 : index);
        return spinner;
    }

    private static String saveChoice(Context context, String key, Spinner spinner, int valuesId) {
        String value = context.getResources().getStringArray(valuesId)[spinner.getSelectedItemPosition()];
        BaseApplication.putAppPrefString(key, value);
        return value;
    }

    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (StringUtils.equals(values[i], value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 数组 valuesId 中 value 对应的 labelsId 中的文字；找不到时返回 null
     */
    private static String labelOf(Context context, int labelsId, int valuesId, String value) {
        int index = indexOf(context.getResources().getStringArray(valuesId), value);
        return index < 0 ? null : context.getResources().getStringArray(labelsId)[index];
    }

    /**
     * 列表上方的提示：过滤条件和条数，以及更新时间
     */
    public static void showFilterTips(Activity activity, Page<?> page, TextView filterTip,
                                      TextView latestTip, FilterVo filter) {
        filterTip.setText(activity.getString(R.string.filter_tips,
                buildFilterSummary(activity, filter), page.getTotalCount()));
        latestTip.setText(activity.getString(R.string.filter_latest, page.getUpdatedStr()));
    }

    /**
     * 过滤条件的文字说明，如 "All sources, M4.0+, Asia, Last 7 days"
     */
    public static String buildFilterSummary(Context context, FilterVo filter) {
        List<String> parts = new ArrayList<String>();
        if (StringUtils.isNotBlank(filter.type)) {
            parts.add(loadTypeText(context, filter.type));
        }
        String mg = StringUtils.isNotBlank(filter.mag)
                ? context.getString(R.string.filter_summary_mag, filter.mag)
                : labelOf(context, R.array.min_dis_mag_preference, R.array.min_dis_mag_value_preference, filter.minDisMag);
        if (mg != null) {
            parts.add(mg);
        }
        String region = labelOf(context, R.array.p_region, R.array.p_region_value, filter.region);
        if (region != null) {
            parts.add(region);
        }
        if (StringUtils.isNotBlank(filter.km)) {
            parts.add(context.getString(R.string.filter_summary_km, filter.km,
                    StringUtils.isNotBlank(filter.unit) ? filter.unit : context.getString(R.string.df_units)));
        }
        String time = labelOf(context, R.array.p_time, R.array.p_time_value, filter.time);
        if (time != null) {
            parts.add(time);
        }
        return StringUtils.join(parts, ", ");
    }

    /**
     * 地震来源（类型）的显示文字；不在设置页数组中的类型原样返回
     */
    public static String loadTypeText(Context context, String type) {
        String label = labelOf(context, R.array.type_list_preference, R.array.type_list_value_preference, type);
        return label != null ? label : (type == null ? "" : type);
    }

    /**
     * 按键开头的数字从小到大排序（如震级分段 "-1"、"3"、"4"）；不以数字开头的键排在最后
     */
    public static Map<String, String> sortByLeadingNumber(Map<String, String> map) {
        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                return Double.compare(leadingNumber(a.getKey()), leadingNumber(b.getKey()));
            }
        });
        Map<String, String> sorted = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    private static double leadingNumber(String key) {
        Matcher matcher = LEADING_NUMBER.matcher(key == null ? "" : key);
        return matcher.find() ? Double.parseDouble(matcher.group(1)) : Double.MAX_VALUE;
    }

    /**
     * 把 view 画成位图，存入 screenshot；view 还没有大小时 screenshot 不变
     */
    public static void captureView(View view, Activity activity) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        screenshot = bitmap;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isQqInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeChatInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 日期选择器的全局设置。DatePicker 自己按系统语言显示月份和星期，节日和假日显示由每个选择器
     * 关闭，所以这里没有要设置的。
     */
    public static void initDatePicker() {
    }
}
