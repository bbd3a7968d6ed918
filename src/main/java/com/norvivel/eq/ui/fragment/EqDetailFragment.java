/*
 * Shows one earthquake's details beside a map, either from a whole quake passed in the arguments
 * or by fetching it by id and type. initView reads the arguments and initData then either draws at
 * once through showQuake or shows the loading state and calls loadDetail, whose result arrives in
 * responseHandler. The field earthQuake is shared by showQuake, the click handler and the
 * favourite button, so it must be set before any of them run. pushReceiver is registered only
 * between onResume and onPause, so push dialogs appear only while this page is in front.
 */
package com.norvivel.eq.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.core.utils.ArrayUtils;
import com.norvivel.core.utils.DateUtils;
import com.norvivel.core.utils.ListUtils;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.service.EqApi;
import com.norvivel.eq.service.quakestore.EarthQuakeStore;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.base.BaseMapFragment;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eq.utils.LocationUtils;
import com.norvivel.eqpro.R;

import cz.msebera.android.httpclient.Header;

public class EqDetailFragment extends BaseMapFragment {
	/**
	 * Requested quake source from the arguments; onSuccess copies it onto the parsed quake so the
	 * type label and the id-and-type favourite lookup use it.
	 */
	private String quakeType;
	/**
	 * Set only when the arguments carry no whole quake; initData fetches when it is non-null and
	 * draws directly otherwise.
	 */
	private String quakeId;
	private boolean pushFlag;
	@BindView(R.id.eq_more_num)
	TextView   moreNum;
	@BindView(R.id.eq_depth)
	TextView   depth;
	@BindView(R.id.eq_mg)
	TextView   mg;
	@BindView(R.id.eq_mgstr)
	TextView   mgstr;
	@BindView(R.id.eq_distance)
	TextView   distance;
	@BindView(R.id.eq_region)
	TextView   region;
	@BindView(R.id.eq_from)
	TextView   type;
	@BindView(R.id.eq_utime)
	TextView   utime;
	@BindView(R.id.eq_lon)
	TextView   lonx;
	@BindView(R.id.eq_lat)
	TextView   latx;
	@BindView(R.id.eq_img)
	ImageView  img;
	@BindView(R.id.tv_fav)
	TextView   tfav;
	@BindView(R.id.error_layout)
	@Nullable
	protected EmptyLayout mErrorLayout;

	/**
	 * Passed to EqApi.loadDetail; on any failure the error layout shows a network error, and
	 * tapping that layout calls loadDetail again.
	 */
	protected HttpResponseHandler responseHandler = new HttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseBody,
				Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			mErrorLayout.setErrorType(EmptyLayout.TYPE_NETWORK_ERROR);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseBody) {
			// Replaces the shared earthQuake, so later clicks and favourite lookups act on the
			// fetched quake.
			earthQuake = JSON.parseObject(responseBody, EarthQuake.class);
			// A quake the server does not know comes back as a status and a reason only.
			if (!earthQuake.OK()) {
				BaseApplication.showToast(earthQuake.getReason());
				mErrorLayout.setErrorType(EmptyLayout.TYPE_NETWORK_ERROR);
				return;
			}
			// The type is set before showQuake so the source label and favourite state use the
			// requested type.
			earthQuake.setType(quakeType);
			showQuake();
			mErrorLayout.setErrorType(EmptyLayout.TYPE_HIDE);
			// The base map fragment's centre is set from the quake before showQuakes draws it as a
			// one-element list.
			latitude = earthQuake.lat;
			longitude = earthQuake.lon;
			EarthQuake[] eqs = { earthQuake };
			showQuakes(ListUtils.asList(eqs));
		}

	};

	/**
	 * Forwards a foreground push, given as intent extras, to AppUtils.showPushNotification on the
	 * hosting activity; a missing vibrate extra counts as false.
	 */
	private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.debug("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@mRegistrationBroadcastReceiver---->"
					+ intent.getAction());
			// Only this action is shown; the receiver's filter in onResume matches the same
			// string.
			if (intent.getAction().equals("pushNotification_dialog")) {
				String msg = intent.getStringExtra("msg");
				String type = intent.getStringExtra("ctype");
				String messageId = intent.getStringExtra("mid");
				String eqtype = intent.getStringExtra("eqtype");
				String url = intent.getStringExtra("url");
				String sound = intent.getStringExtra("sound");
				Boolean vibrate = intent.getBooleanExtra("vibrate", false);
				AppUtils
						.showPushNotification(activity, type, msg, eqtype, messageId, url, sound, vibrate);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// 前台推送（MyFirebaseMessagingService 的本地广播）只由正在显示的页面弹框
		LocalBroadcastManager.getInstance(activity).registerReceiver(pushReceiver, new IntentFilter("pushNotification_dialog"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is registered at most once and
		// no dialog opens while the page is paused.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(pushReceiver);
	}

	@Override
	protected String getPageName() {
		return getString(R.string.detail);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_eq_detail;
	}

	@Override
	public void initView(View view) {
		// The same mode string is later passed to shareScreenshot.
		mode = "detail";
		Bundle args = getArguments();
		if (args != null) {
			// When a whole quake is passed, quakeId stays null, so initData redraws instead of
			// fetching.
			if (args.containsKey("earthQuake")) {
				// No request follows for a passed quake, so the loading layout is hidden here.
				mErrorLayout.setErrorType(EmptyLayout.TYPE_HIDE);
				earthQuake = (EarthQuake) args.getSerializable("earthQuake");
			} else {
				quakeId = args.getString("id");
				quakeType = args.getString("type");
				pushFlag = args.getBoolean("ispush");
			}
		}
	}

	/**
	 * 地震详细
	 */
	public void loadDetail() {
		// Used both for the first load and for retry from the error layout; the reply goes to
		// responseHandler.
		EqApi.loadDetail(responseHandler, quakeId, quakeType);
	}

	/**
	 * Fills every detail view from earthQuake, which must be non-null. The depth text set first is
	 * overwritten below with the unit-formatted value when a depth exists.
	 */
	public void showQuake() {
		AppUtils.bindMoreButton(activity, moreNum, earthQuake, units);
		depth.setText(earthQuake.getDepth());

		mg.setText(earthQuake.getMg() + "");
		mgstr.setText(earthQuake.getMgstr(activity));
		region.setText(earthQuake.getRegion(activity));
		String ptime = earthQuake.getPtime(activity, activity.getString(R.string.lang));
		// A time text holding a dash is dropped, so only the formatted timestamp shows; a relative
		// text without a dash stays in front of the timestamp.
		if (StringUtils.contains(ptime, "-")) {
			// 如果是日期型
			ptime = "";
		}
		utime.setText(ptime
				+ " "
				+ DateUtils.formatWithPattern(earthQuake.getDateTime(),
						"yyyy-MM-dd HH:mm:ss"));
		if (earthQuake.getDepth() != null) {
			depth.setText(activity.getString(R.string.gm_depth,
					earthQuake.getDepthX(units)));
		} else {
			depth.setVisibility(View.GONE);
		}
		if (earthQuake.getType() != null) {
			type.setText(StringUtils.toUpperCase(earthQuake.getType()));
		}
		// Distance needs both the quake latitude and a last known device location; without a
		// location a GPS prompt is shown instead, and without a latitude the row is hidden.
		if (earthQuake.getLat() != null) {
			if (LocationUtils.getLastLocation(activity) != null) {
				distance.setText(activity.getString(R.string.gm_dis,
						earthQuake.getDistanceX(activity, units)));
			} else {
				distance.setText(AppUtils.getGpsPromptRes(activity));
			}
		} else {
			distance.setVisibility(View.GONE);
		}
		img.setImageResource(earthQuake.getImgId());
		lonx.setText(activity.getString(R.string.more_lon) + " "
				+ earthQuake.getLonx());
		latx.setText(activity.getString(R.string.more_lat) + " "
				+ earthQuake.getLatx());

		// Runs last so the favourite button reflects the store for the quake just shown.
		updateFavButton();
	}

	@Override
	@OnClick({ R.id.ll_bottom_history, R.id.ll_bottom_fav, R.id.ll_bottom_detail, R.id.ll_bottom_share, R.id.ib_chg_layer, R.id.error_layout, R.id.eq_from })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.error_layout:
			loadDetail();
			break;
		case R.id.ib_chg_layer:
			toggleMapType();
			break;
		case R.id.ll_bottom_history:
			PageNavigator.openHistoryList(activity, earthQuake);
			break;
		case R.id.ll_bottom_fav:
			// Toggles the favourite: if no stored copy matches by id and type the quake is saved
			// and the stored result replaces earthQuake, otherwise the stored copy is deleted. Two
			// taps return to the starting state.
			EarthQuake otherFav = EarthQuakeStore.findQuakeByIdAndType(activity, earthQuake);
			if (otherFav == null) {
				earthQuake = EarthQuakeStore.updateQuake(activity, earthQuake);
				BaseApplication.showShortToast(R.string.fav_success);
			} else {
				EarthQuakeStore.deleteQuake(activity, otherFav);
				BaseApplication.showShortToast(R.string.fav_del);
			}
			updateFavButton();
			break;
		case R.id.ll_bottom_detail:
			if (StringUtils.isNotBlank(earthQuake.getDetailUrl())) {
				PageNavigator.openUrl(activity, earthQuake.getDetailUrl());
			} else {
				BaseApplication.showShortToast(getString(R.string.quake_no_url));
			}
			break;
		// The type is uppercased to match the value array. The label array is read at the same
		// index, so both arrays must keep the same order and length; an unlisted source yields
		// index -1 and no toast.
		case R.id.eq_from:
			// The type is uppercased to match the value array. The label array is read at the same
			// index, so both arrays must keep the same order and length. A source the app does not
			// list has no label to show.
			int idxType = ArrayUtils.indexOf(
					getActivity().getResources().getStringArray(
							R.array.type_list_value_preference),
					StringUtils.toUpperCase(earthQuake.getType()));
			if (idxType >= 0)
				BaseApplication.showShortToast(getActivity().getResources().getStringArray(
						R.array.type_list_preference)[idxType]);
			break;
		case R.id.ll_bottom_share:
			shareScreenshot(mode, earthQuake.getShareStr(activity, units),
					earthQuake.getShareUrl());
			break;
		default:
			break;
		}
	}

	/**
	 * Switches the Google map between normal (1) and satellite (2) and stores the choice as a
	 * preference; any type other than 1 switches back to 1.
	 */
	private void toggleMapType() {
		if (googleMap.getMapType() == 1) {
			BaseApplication.putAppPrefString("p_gmap_typ", "Satellite");
			googleMap.setMapType(2);
		} else {
			BaseApplication.putAppPrefString("p_gmap_typ", "Traffic");
			googleMap.setMapType(1);
		}
	}

	/**
	 * Label and icon depend only on whether the store holds this quake by id and type; it is
	 * called after each redraw and each toggle.
	 */
	private void updateFavButton() {
		if (EarthQuakeStore.findQuakeByIdAndType(activity, earthQuake) == null) {
			tfav.setText(getString(R.string.fav));
			tfav.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.eq_detail_bottom_fav), null, null,
					null);
		} else {
			// 取消按钮
			tfav.setText(getString(R.string.fav_remove));
			tfav.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.eq_detail_bottom_faved), null,
					null, null);
		}
	}

	@Override
	public void initData() {
		// Relies on initView having set either quakeId or earthQuake.
		if (null != quakeId) {
			mErrorLayout.setErrorType(EmptyLayout.TYPE_LOADING);
			loadDetail();
		} else {
			showQuake();
		}
	}
}
