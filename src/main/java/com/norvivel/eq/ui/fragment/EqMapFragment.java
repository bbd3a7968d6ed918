/*
 * Shows earthquakes as markers on a Google map. In live mode it requests all quakes, and otherwise
 * it searches near a latitude and longitude, each time with up to 45 results from the first page.
 * The response handler parses the page, sets the empty layout's state, draws the quakes with
 * showQuakes and fills the filter tips. The filter comes from saved preferences, or from a
 * magnitude of 6 and a range of 300 outside live mode. A menu allows refreshing, re-filtering and
 * sharing a screenshot.
 */
package com.norvivel.eq.ui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.firebase.crash.FirebaseCrash;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.bean.Page;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.BaseContext;
import com.norvivel.eq.bean.FilterVo;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.service.EqApi;
import com.norvivel.eq.ui.base.BaseMapFragment;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eq.utils.FilterChangeListener;
import com.norvivel.eqpro.R;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

/**
 * 地震地图Fragment
 * <p/>
 */
public class EqMapFragment extends BaseMapFragment {
	@BindView(R.id.error_layout)
	EmptyLayout emptyLayout;
	@BindView(R.id.tip_filter)
	TextView tipFilter;
	@BindView(R.id.tip_lastest)
	TextView tipLastest;
	/**
	 * Replaced by every successfully parsed response and read when sharing for its update time, so
	 * a share before the first response uses this initial empty page.
	 */
	Page<EarthQuake> page=new Page<EarthQuake>(20);

	/** 过滤条件 **/
	private FilterVo filter;

	/** http请求异步回调处理器 **/
	private HttpResponseHandler responseHandler = new HttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			try {
				Page<EarthQuake> parsed = JSON.parseObject(responseString,
						new TypeReference<Page<EarthQuake>>() {
						});
				// An empty body parses to null: an error, and the field keeps its last page
				if (parsed == null) {
					emptyLayout.setErrorType(EmptyLayout.TYPE_NETWORK_ERROR);
					return;
				}
				page = parsed;
				// When the page does not report OK, only the data-error state is set, and the map
				// is left as it was.
				if (page.OK()) {
					if (page.getUpdated() == null)
						page.setUpdated(new Date());
					emptyLayout.setErrorType(EmptyLayout.TYPE_HIDE);
					showQuakes(page.getResult());// 在地图上显示所有获得的地震
					AppUtils.showFilterTips(activity, page, tipFilter, tipLastest,
							filter);
				} else {
					emptyLayout.setErrorType(EmptyLayout.TYPE_DATA_ERROR);
				}
			} catch (Exception e) {
				emptyLayout.setErrorType(EmptyLayout.TYPE_NETWORK_ERROR);
				FirebaseCrash.report(e);
			}
		}

	};

	/** 在普通地图和卫星地图之间切换 **/
	private void toggleMapType() {
		// Google Maps type 1 is normal and 2 is satellite. Any type other than normal, hybrid
		// included, switches to normal, and the choice is saved under "p_gmap_typ".
		if (googleMap.getMapType() == 1) {
			BaseApplication.putAppPrefString("p_gmap_typ",
					"Satellite");
			googleMap.setMapType(2);
		} else {
			BaseApplication.putAppPrefString("p_gmap_typ",
					"Traffic");
			googleMap.setMapType(1);
		}
	}

	@Override
	public void initData() {
		requestMapData(false);
	}

	/**
	 * As in the list, any filterType other than "mg" changes the distance; the map then reloads
	 * without the loading state.
	 */
	public void updateMapFilter(String filterType, String filterValue) {
		if (StringUtils.equals("mg", filterType)) {
			filter.mag = filterValue;
		} else {
			filter.km = filterValue;
		}
		requestMapData(true);
	}

	@Override
	public void initView(View view) {
		// Only reads the optional earthQuake argument into the inherited field; the base initView
		// is not called here.
		Bundle args = getArguments();
		if (args != null) {
			earthQuake = (EarthQuake) args
					.getSerializable("earthQuake");
		}

	}

	public void reloadData() {
		requestMapData(true);
	}

	public void requestMapData(boolean isRefresh) {
		// Only initData changes the layout state before the request. Explicit refreshes leave
		// it unchanged.
		if (!isRefresh) {
			emptyLayout.setErrorType(EmptyLayout.TYPE_LOADING);
		}
		// The page size of 45 replaces the 50 set in onCreate on every request.
		filter.sortOrder = "DESC";
		filter.sortBy = "dateTime";
		filter.pageSize = 45;
		// Outside live mode the search uses the stored coordinates, which are 0.0 if no "lat" or
		// "lon" argument was given.
		if (!isLiveMode()) {
			// 非live模式需要有通过定位提供的经纬度值
			filter.latitude = latitude;
			filter.longitude = longitude;
			EqApi.searchNearby(responseHandler, filter, 1);
		} else {
			EqApi.searchAll(responseHandler, filter, 1);
		}
	}

	@OnClick({ R.id.ib_chg_layer })
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.ib_chg_layer:
			toggleMapType();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		filter = BaseContext.loadFilter();
		filter.pageSize = 50;
		// 查看传过来的东西
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// The "from" argument sets the mode that isLiveMode, the menu and sharing depend on.
			this.mode = bundle.getString("from");
			if (!isLiveMode()) {
				latitude = bundle.getDouble("lat");
				longitude = bundle.getDouble("lon");
				filter = new FilterVo();
				// 设置初始震级条件和搜索范围
				filter.mag = "6";
				filter.km = "300";
				// 每次启动，显示单位要改变
				filter.unit = BaseApplication.getAppPrefString(
						"p_units", "");
			}
			// 如果条件为true，则使用已保存的定位经纬度
			if (StringUtils.equals(mode, "true")) {
				// 从SP中取出当前本机GPS back location的值
				String currentLatitude = BaseApplication
						.getAppPrefString("location_lat", "");
				// The saved location replaces the argument coordinates only when a saved latitude
				// exists; otherwise the passed values stay.
				if (StringUtils.isNotBlank(currentLatitude)) {
					latitude = Double.parseDouble(currentLatitude);
					longitude = Double.parseDouble(BaseApplication.getAppPrefString(
							"location_lon", ""));
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (StringUtils.equals("true", mode)) { // 判断activit
			inflater.inflate(R.menu.index_map_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.m_filter:
			// Reloads the saved filter before the dialog, so outside live mode the nearby defaults
			// are replaced by the saved conditions.
			filter = BaseContext.loadFilter();
			AppUtils.showFilterDialog(activity, filter, new FilterChangeListener() {

				@Override
				public void onFilterChanged() {
					filter = BaseContext.loadFilter();
					requestMapData(true);
				}
			});
			break;
		case R.id.m_refresh:
			requestMapData(true);
			break;
		case R.id.m_share:
			// Sharing happens only in live mode. The title has a leading "上述" removed and is
			// combined with the last page's update time.
			String title = AppUtils.loadTypeText(activity, filter.type);
			if (isLiveMode()) {
				this.shareScreenshot(
						mode,
						activity.getString(
								R.string.share_world,
								StringUtils.removeStart(title,
										"上述"),
								page.getUpdatedStr()), null);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_eq_map;
	}
}
