/*
 * Settings screen that stores three on/off choices as boolean app preferences and eight list
 * choices as string preferences, and also shows the version, shows and clears the cache size, and
 * starts an upgrade check. onCreateView binds the views, then initView attaches the toggle
 * listeners and fills each option label from its stored value, then initData sets the toggles and
 * the cache size. A tap on an option row opens a ListDialog whose rows are the labels of a string
 * array; formatPreferenceValue maps between a shown label and the stored value through that array
 * and its paired value array. Changing the notification switch, notification magnitude or
 * notification region also calls AppUtils.uploadPushSettings.
 */
package com.norvivel.eq.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvivel.core.ActivityStack;
import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.base.BaseFragment;
import com.norvivel.core.utils.ArrayUtils;
import com.norvivel.core.utils.DialogUtils;
import com.norvivel.core.utils.FileUtils;
import com.norvivel.core.utils.NetworkUtils;
import com.norvivel.core.utils.StorageUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.widget.dialog.item.DialogItem;
import com.norvivel.core.widget.togglebutton.ToggleButton;
import com.norvivel.eq.service.UpdateChecker;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.widget.dialog.ListDialog;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eqpro.R;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.listener.OnOperItemClickL;

import java.io.File;
import java.util.ArrayList;

/**
 * 设置
 *
 */
public class SettingFragment extends BaseFragment {


    @BindView(R.id.tv_type)
    TextView mTvType;
    @BindView(R.id.tv_mg)
    TextView mTvMg;
    @BindView(R.id.tv_region)
    TextView mTvRegion;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_unit)
    TextView mTvUnit;
    @BindView(R.id.tv_map)
    TextView mTvMap;
    @BindView(R.id.tv_notice_mg)
    TextView mTvNoticeMg;
    @BindView(R.id.tv_notice_region)
    TextView mTvNoticeRegion;
    @BindView(R.id.tb_show_feltRange)
    ToggleButton mTbFeltRange;
    @BindView(R.id.tb_double_click_exit)
    ToggleButton mTbDoubleClickExit;
    /**
     * Shown on the accept row; its state is stored under p_notice_switch.
     */
    @BindView(R.id.tb_accept)
    ToggleButton mTbNotification;
    @BindView(R.id.tv_cache_size)
    TextView mTvCacheSize;
    @BindView(R.id.tv_version)
    TextView mTvVersionStatus;


    /**
     * Sums the files dir, cache dir and external cache dir, the same dirs showClearCacheDialog
     * empties.
     */
    private void updateCacheSize() {

        long fileSize = 0;
        String cacheSize = "0KB";

        // getActivity() must be non-null here; this runs from initData during onCreateView.
        fileSize = FileUtils.getDirSize(getActivity().getFilesDir());
        fileSize += FileUtils.getDirSize(getActivity().getCacheDir());
        // The external cache dir only counts on FROYO or later.
        if (BaseAppContext.isSdkAtLeast(Build.VERSION_CODES.FROYO)) {
            fileSize += FileUtils.getDirSize(StorageUtils.getExternalCacheDir(getActivity()));
        }

        // A total of 0 keeps "0KB"; any other total is formatted by FileUtils.formatFileSize.
        if (fileSize > 0) {
            cacheSize = FileUtils.formatFileSize(fileSize);
        }
        mTvCacheSize.setText(cacheSize);
    }

    /**
     * 查找偏好设置值
     * selectPos 为 -1 时返回 currentValue 在列表中的位置，否则返回所选项对应的存储值
     */
    private String formatPreferenceValue(String prefKey, String[] labels, int selectPos, String currentValue) {

        // labels are the ones shown in the dialog, not stored values. Given a position,
        // the chosen label is mapped to its stored value through the value array paired with that
        // label array.
        if (StringUtils.equals(prefKey, "p_type")) {
            // 震级类型
            if (selectPos == -1) {
                // The position comes back as a string, e.g. a label at index 2 gives "2", which
                // showOptionDialog parses to preselect that row.
                return "" + ArrayUtils.indexOf(activity, R.array.type_list_preference, currentValue);

            } else {
                return ArrayUtils.getValueForLabel(activity, R.array.type_list_preference,
                        R.array.type_list_value_preference, labels[selectPos]).toString();
            }
        } else if (StringUtils.equals(prefKey, "p_min_dis_mag")) {
            // 最小震级
            if (selectPos == -1) {
                return "" + ArrayUtils.indexOf(activity, R.array.min_dis_mag_preference, currentValue);

            } else {
                return ArrayUtils.getValueForLabel(activity, R.array.min_dis_mag_preference,
                        R.array.min_dis_mag_value_preference, labels[selectPos]).toString();
            }
        } else if (StringUtils.equals(prefKey, "p_notice_mg")) {
            // 推送最小震级
            if (selectPos == -1) {
                // The notification magnitude uses its own X arrays, not the ones of p_min_dis_mag.
                return "" + ArrayUtils.indexOf(activity, R.array.min_dis_mag_preferenceX, currentValue);

            } else {
                return ArrayUtils.getValueForLabel(activity, R.array.min_dis_mag_preferenceX,
                        R.array.min_dis_mag_value_preferenceX, labels[selectPos]).toString();
            }
        } else if (StringUtils.equals(prefKey, "p_time")) {
            // 时间窗
            if (selectPos == -1) {
                return "" + ArrayUtils.indexOf(activity, R.array.p_time, currentValue);

            } else {
                return ArrayUtils.getValueForLabel(activity, R.array.p_time,
                        R.array.p_time_value, labels[selectPos]).toString();
            }
        } else if (StringUtils.equals(prefKey, "p_region") || StringUtils.equals(prefKey, "p_notice_region")) {
            // 区域遴选
            if (selectPos == -1) {
                // Both region keys share R.array.p_region and R.array.p_region_value, so their
                // dialogs offer the same choices.
                return "" + ArrayUtils.indexOf(activity, R.array.p_region, currentValue);

            } else {
                return ArrayUtils.getValueForLabel(activity, R.array.p_region,
                        R.array.p_region_value, labels[selectPos]).toString();
            }
        } else if (StringUtils.equals(prefKey, "p_units")) {
            // 单位
            if (selectPos == -1) {
                // The units key reads labels from units_list_preference but values from
                // unit_list_value_preference.
                return "" + ArrayUtils.indexOf(activity, R.array.units_list_preference, currentValue);

            } else {
                return ArrayUtils.getValueForLabel(activity, R.array.units_list_preference,
                        R.array.unit_list_value_preference, labels[selectPos]).toString();
            }
        } else if (StringUtils.equals(prefKey, "p_gmap_typ")) {
            // 地图图层
            if (selectPos == -1) {
                return "" + ArrayUtils.indexOf(activity, R.array.gmap_list_preference, currentValue);

            } else {
                return ArrayUtils.getValueForLabel(activity, R.array.gmap_list_preference,
                        R.array.gmap_list_value_preference, labels[selectPos]).toString();
            }
        }
        // Any other key gives "", in both modes.
        return "";
    }

    private void showClearCacheDialog() {
        // Nothing is deleted unless the confirmation is accepted.
        DialogUtils.showMessageWithDismiss(getActivity(), getString(R.string.p_cache_clear_confirm), new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // The same three dirs that updateCacheSize counts are emptied.
                clearDir(getActivity().getFilesDir());
                clearDir(getActivity().getCacheDir());
                // clearDir returns at once if there is no external cache dir.
                clearDir(StorageUtils.getExternalCacheDir(getActivity()));
                PageNavigator.initInBackground(getActivity());
                // The label is set to "0KB" directly rather than recomputed, so files that stayed
                // or were written since are not counted until updateCacheSize runs again.
                mTvCacheSize.setText("0KB");
            }
        });

    }

    /**
     * Deletes the files under dir; the folders stay, since the object cache and the image loader
     * keep writing into theirs.
     */
    private void clearDir(File dir) {
        // A null dir, or a listing that returns null, clears nothing.
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Recursion empties nested folders too but keeps every folder itself; the boolean
                // from delete is not read, so a file that cannot be removed simply stays.
                clearDir(file);
            } else {
                file.delete();
            }
        }
    }

    /**
     * Writes false under KEY_NOTIFICATION_DISABLE_WHEN_EXIT before finishing the activities.
     */
    private void exitApp() {
        // 退出应用程序，清除所有Activity
        BaseApplication.putAppPrefBoolean("KEY_NOTIFICATION_DISABLE_WHEN_EXIT", false);
        ActivityStack.getInstance().finishAllActivities(getActivity());
        getActivity().finish();
    }

    private void checkUpgrade() {
        UpdateChecker checker = new UpdateChecker(getActivity(), true);
        // A new checker is made for each tap on the upgrade row.
        checker.check();
    }

    private void showOptionDialog(final Context context, String title, final TextView tv,
                                  final String prefKey, final String[] values) {
        // Preselects the row matching the label currently shown. prefKey must be a key handled by
        // formatPreferenceValue; otherwise Integer.valueOf receives "" and throws
        // NumberFormatException.
        int selectPos = Integer.valueOf((formatPreferenceValue(prefKey, values, -1, tv.getText().toString())));
        // Row i shows values[i], so dialog positions are indexes into the same label array that
        // formatPreferenceValue uses.
        final ListDialog dialog = new ListDialog(context, buildDialogItems(values));
        // Html.fromHtml turns the title into plain text, dropping any markup; the position found
        // above is passed to setSelectedPosition.
        dialog.setTitle(Html.fromHtml(title).toString())
                .setTitleBgColor(Color.parseColor("#36569c"))
                .setLayoutAnimation(null)
                .widthScale(0.6f)
                .setSelectedPosition(selectPos)
                .show();
        dialog.setItemClickListener(new OnOperItemClickL() {

            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a position, formatPreferenceValue returns the stored value for that label;
                // the null current value is not read in that mode.
                String val = formatPreferenceValue(prefKey, values, position, null);
                // The label goes on screen and the value into the preference; the next dialog
                // finds its preselected row from this label text.
                tv.setText(values[position]);
                BaseApplication.putAppPrefString(prefKey, val);
                if (StringUtils.equals("p_notice_mg", prefKey) ||
                        StringUtils.equals("p_notice_region", prefKey)) {
                    // 推送震级或区域改变后，重新应用推送设置
                    AppUtils.uploadPushSettings(context);
                }
                // The dialog closes only after the preference is written.
                dialog.dismiss();
            }
        });
    }

    /**
     * One item per label, in order, each with the selected and unselected drawables.
     */
    private ArrayList<DialogItem> buildDialogItems(String[] values) {
        ArrayList<DialogItem> dialogItems = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            dialogItems.add(new DialogItem(values[i], R.drawable.btn_select, R.drawable.btn_unselect));
        }
        return dialogItems;
    }

    @Override
    public void initData() {
        // All three toggles default to on when no preference is stored.
        if (BaseApplication.getAppPrefBoolean("KEY_DOUBLE_CLICK_EXIT", true)) {
            mTbDoubleClickExit.setToggleOn();
        } else {
            mTbDoubleClickExit.setToggleOff();
        }

        if (BaseApplication.getAppPrefBoolean("KEY_FELT_RANGE", true)) {
            mTbFeltRange.setToggleOn();
        } else {
            mTbFeltRange.setToggleOff();
        }

        if (BaseApplication.getAppPrefBoolean("p_notice_switch", true)) {
            mTbNotification.setToggleOn();
        } else {
            mTbNotification.setToggleOff();
        }

        updateCacheSize();
    }


    @Override
    public void initView(View view) {
        // onCreateView calls initView before initData, so these listeners are already attached
        // when initData sets the first toggle states.
        mTbDoubleClickExit.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Each change is stored at once under the same key initData reads.
                BaseApplication.putAppPrefBoolean("KEY_DOUBLE_CLICK_EXIT", on);
            }
        });

        mTbFeltRange.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                BaseApplication.putAppPrefBoolean("KEY_FELT_RANGE", on);
            }
        });

        mTbNotification.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                BaseApplication.putAppPrefBoolean("p_notice_switch", on);
                // The push settings are uploaded again after each change of the switch.
                AppUtils.uploadPushSettings(activity);
            }
        });

        // Prefixed with "v ", e.g. version name 2.1 shows "v 2.1".
        mTvVersionStatus.setText("v " + NetworkUtils.getVersionName());
        // Each label is looked up from the stored value through the label and value arrays; an
        // unset key is looked up as "", except the map type, which uses "Traffic".
        mTvType.setText(ArrayUtils.getLabelForValue(activity, R.array.type_list_preference,
                R.array.type_list_value_preference, BaseApplication.getAppPrefString("p_type", "")));
        mTvMg.setText(ArrayUtils.getLabelForValue(activity, R.array.min_dis_mag_preference,
                R.array.min_dis_mag_value_preference, BaseApplication.getAppPrefString("p_min_dis_mag", "")));
        mTvRegion.setText(ArrayUtils.getLabelForValue(activity, R.array.p_region,
                R.array.p_region_value, BaseApplication.getAppPrefString("p_region", "")));
        mTvTime.setText(ArrayUtils.getLabelForValue(activity, R.array.p_time,
                R.array.p_time_value, BaseApplication.getAppPrefString("p_time", "")));
        mTvNoticeMg.setText(ArrayUtils.getLabelForValue(activity, R.array.min_dis_mag_preferenceX,
                R.array.min_dis_mag_value_preferenceX, BaseApplication.getAppPrefString("p_notice_mg", "")));
        mTvNoticeRegion.setText(ArrayUtils.getLabelForValue(activity, R.array.p_region,
                R.array.p_region_value, BaseApplication.getAppPrefString("p_notice_region", "")));
        mTvUnit.setText(ArrayUtils.getLabelForValue(activity, R.array.units_list_preference,
                R.array.unit_list_value_preference, BaseApplication.getAppPrefString("p_units", "")));
        mTvMap.setText(ArrayUtils.getLabelForValue(activity, R.array.gmap_list_preference,
                R.array.gmap_list_value_preference, BaseApplication.getAppPrefString("p_gmap_typ", "Traffic")));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Binding comes before initView and initData, which both use the bound fields.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);
        initView(view);
        initData();
        return view;
    }


    @Override
    @OnClick({R.id.rl_show_feltRange, R.id.rl_clean_cache, R.id.rl_check_upgrade, R.id.rl_double_click_exit, R.id.rl_type,
            R.id.rl_mg, R.id.rl_region, R.id.rl_time, R.id.rl_notice_mg, R.id.rl_notice_region, R.id.rl_unit, R.id.rl_mapTyp,
            R.id.rl_accept})
    public void onClick(View v) {
        // Toggle rows flip their ToggleButton; option rows open a dialog for one preference key.
        switch (v.getId()) {
            case R.id.rl_show_feltRange:
                mTbFeltRange.toggle();
                break;
            case R.id.rl_double_click_exit:
                mTbDoubleClickExit.toggle();
                break;
            case R.id.rl_accept:
                mTbNotification.toggle();
                break;
            case R.id.rl_clean_cache:
                showClearCacheDialog();
                break;
            case R.id.rl_check_upgrade:
                checkUpgrade();
                break;
            case R.id.rl_type:
                // The label array given here must be the one formatPreferenceValue uses for this
                // key, since dialog positions are mapped through it.
                showOptionDialog(activity, getString(R.string.p_type_select), mTvType, "p_type",
                        getResources().getStringArray(R.array.type_list_preference));
                break;
            case R.id.rl_mg:
                showOptionDialog(activity, getString(R.string.p_mg_select), mTvMg, "p_min_dis_mag",
                        getResources().getStringArray(R.array.min_dis_mag_preference));
                break;
            case R.id.rl_region:
                showOptionDialog(activity, getString(R.string.p_region_select), mTvRegion, "p_region",
                        getResources().getStringArray(R.array.p_region));
                break;
            case R.id.rl_time:
                showOptionDialog(activity, getString(R.string.p_time_select), mTvTime, "p_time",
                        getResources().getStringArray(R.array.p_time));
                break;
            case R.id.rl_notice_mg:
                // Uses the X label array, the one formatPreferenceValue maps p_notice_mg through.
                showOptionDialog(activity, getString(R.string.p_notice_mg_select), mTvNoticeMg, "p_notice_mg",
                        getResources().getStringArray(R.array.min_dis_mag_preferenceX));
                break;
            case R.id.rl_notice_region:
                // Reuses the region labels, matching the shared arrays in formatPreferenceValue.
                showOptionDialog(activity, getString(R.string.p_notice_region_select), mTvNoticeRegion, "p_notice_region",
                        getResources().getStringArray(R.array.p_region));
                break;
            case R.id.rl_unit:
                showOptionDialog(activity, getString(R.string.p_view_units_select), mTvUnit, "p_units",
                        getResources().getStringArray(R.array.units_list_preference));
                break;
            case R.id.rl_mapTyp:
                showOptionDialog(activity, getString(R.string.p_view_map), mTvMap, "p_gmap_typ",
                        getResources().getStringArray(R.array.gmap_list_preference));
                break;
            default:
                break;
        }
    }
}
