/*
 * Searches earthquakes by minimum magnitude, region and date range, and lists the results through
 * the cached list base class. The spinners are filled from label arrays, and the two date views
 * are set from a dialog calendar. The search button sets the searched flag and reloads from page
 * 1; loadFromNetwork then maps the spinner positions to parallel value arrays and sends a FilterVo
 * to EqApi. Before any search, and after clear, no request is made and the empty layout shows a
 * prompt. Responses are parsed as Page<EarthQuake>, and tapping a row opens its detail.
 */
package com.norvivel.eq.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.norvivel.core.bean.Page;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.bean.FilterVo;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.service.EqApi;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.adapter.EqListAdapter;
import com.norvivel.eq.ui.base.CachedListFragment;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eqpro.R;

import java.io.Serializable;
import java.util.Calendar;

public class EqSearchFragment extends CachedListFragment<EarthQuake> {

    private ArrayAdapter<String> minDistMagAdapter;
    private ArrayAdapter<String> regionAdapter;
    private ArrayAdapter<String> sortAdapter;
    private Spinner mgSpinner;
    private Spinner regionSpinner;
    private Spinner sortSpinner;
    private String[] minDistMagLabels;
    private String[] regionLabels;
    private String[] sortLabels;
    private TextView startDateView;
    private TextView endDateView;
    /**
     * 0 until the search button is pressed and again after clear; loadFromNetwork makes a request
     * only when this is non-zero.
     */
    private int searched = 0;
    private FilterVo filter = new FilterVo();

    @BindView(R.id.rl_result)
    RelativeLayout rlResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eq_search, null);
    }


    /**
     * Runs before super.initView so the spinners and date views exist before the base setup.
     */
    public void initViews(final View view) {
        mgSpinner = view.findViewById(R.id.sp_mg);
        regionSpinner = view.findViewById(R.id.sp_region);
        sortSpinner = view.findViewById(R.id.sp_sort);
        startDateView = view.findViewById(R.id.tv_sdate);
        endDateView = view.findViewById(R.id.tv_edate);
        // 初始化震级过滤器
        minDistMagLabels = this.getResources().getStringArray(R.array.min_dis_mag_preference);
        minDistMagAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item,
                minDistMagLabels);
        minDistMagAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mgSpinner.setAdapter(minDistMagAdapter);
        mgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String label = minDistMagAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 初始化区域过滤器
        regionLabels = this.getResources().getStringArray(R.array.p_region);
        regionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item,
                regionLabels);
        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionSpinner.setAdapter(regionAdapter);
    }

    @Override
    public void initView(View view) {
        this.initViews(view);
        super.initView(view);
        // Opens on the "choose parameters" prompt instead of an empty list.
        mErrorLayout.setNoDataContent(getString(R.string.choose_param));
        mErrorLayout.setErrorType(EmptyLayout.TYPE_DATA_ERROR);
    }

    @Override
    protected EqListAdapter createAdapter() {
        return new EqListAdapter(getActivity(), false);
    }

    @Override
    protected com.norvivel.core.bean.Page<EarthQuake> parsePage(String response) {
        // The TypeReference keeps the generic type, so the items are parsed as EarthQuake objects.
        return JSON.parseObject(response, new TypeReference<Page<EarthQuake>>() {
        });
    }

    @Override
    protected Page<EarthQuake> castPage(Serializable data) {
        // Casts cached data back to the page type that parsePage produces.
        return (Page<EarthQuake>) data;
    }

    @Override
    protected void loadFromNetwork() {
        if (searched != 0) {
            FilterVo searchFilter = new FilterVo();
            // The selected position indexes the value array, so the label and value arrays must
            // have the same length and order.
            String minDisMagV = (String) activity.getResources().getTextArray(R.array.min_dis_mag_value_preference)[mgSpinner.getSelectedItemPosition()];
            String regionV = (String) activity.getResources().getTextArray(R.array.p_region_value)[regionSpinner.getSelectedItemPosition()];
            searchFilter.minDisMag=minDisMagV;
            searchFilter.region=regionV;
            // Dates are sent exactly as shown, which is an empty string when none was picked.
            searchFilter.startDate=startDateView.getText().toString();
            searchFilter.endDate=endDateView.getText().toString();
            // The loading view is shown only for the first page, so loading further pages leaves
            // the list on screen.
            if (page == 1) {
                mErrorLayout.setErrorType(EmptyLayout.TYPE_LOADING);
            }
            // A search that matches nothing shows the plain no-data text, not the prompt.
            mErrorLayout.setNoDataContent("");
            EqApi.searchByFilter(responseHandler, searchFilter, this.page);
        } else {
            mErrorLayout.setNoDataContent(getString(R.string.choose_param));
            mErrorLayout.setErrorType(EmptyLayout.TYPE_DATA_ERROR);
        }
    }

    @OnClick({R.id.search_btn, R.id.clear_btn, R.id.ll_sdate, R.id.ll_edate,
            2131230894})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_btn:
                // Restarts from page 1 so that a new search replaces the earlier results.
                searched = 1;
                page = 1;
                loadData(true);
                break;
            case R.id.clear_btn:
                searched = 0;
                // Resets both spinners to their first entries and blanks the dates, then shows the
                // prompt again.
                mgSpinner.setSelection(0);
                regionSpinner.setSelection(0);
                endDateView.setText("");
                startDateView.setText("");
                filter = new FilterVo();
                mErrorLayout.setNoDataContent(getString(R.string.choose_param));
                mErrorLayout.setErrorType(EmptyLayout.TYPE_DATA_ERROR);
                break;
            case R.id.ll_sdate:
                this.showDatePicker(startDateView);
                break;
            case R.id.ll_edate:
                this.showDatePicker(endDateView);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a single-date calendar dialog that writes the picked date string into the given view
     * and then closes.
     */
    private void showDatePicker(final TextView dateView) {
        AppUtils.initDatePicker();
        final AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
        dialog.show();
        DatePicker picker = new DatePicker(this.activity);
        Calendar cal = Calendar.getInstance();// 获取当前年月日：
        picker.setDate(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1);
        picker.setMode(DPMode.SINGLE);
        picker.setFestivalDisplay(false);
        picker.setHolidayDisplay(false);
        picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
                dateView.setText(date);
                dialog.dismiss();
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The content is set after show(), once the dialog's window is available.
        dialog.getWindow().setContentView(picker, params);
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EarthQuake eq = (EarthQuake) listAdapter.getItem(position);
        // Opens the detail page for the tapped quake.
        PageNavigator.openEarthquakeDetail(this.getActivity(), eq);

    }

    @Override
    protected boolean isAlwaysRefresh() {
        // Always returns true.
        return true;
    }

    @Override
    protected String getCachePrefix() {
        // Prefix under which the base class caches this page's list.
        return "eq_search_list";
    }
}
