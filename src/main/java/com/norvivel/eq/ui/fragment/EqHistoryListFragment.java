/*
 * Lists past earthquakes near a given quake, built on the cached list base class. onCreate takes
 * the quake from the arguments, loadFromNetwork asks EqApi.getNearbyHistory for its longitude and
 * latitude, and parsePage reads the JSON reply into a page of quakes. Cached pages are stored
 * under a key from buildCacheKey and read back through castPage.
 */
package com.norvivel.eq.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.norvivel.core.bean.Page;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.service.EqApi;
import com.norvivel.eq.ui.adapter.EqListAdapter;
import com.norvivel.eq.ui.base.CachedListFragment;
import com.norvivel.eqpro.R;

import java.io.Serializable;

public class EqHistoryListFragment extends CachedListFragment<EarthQuake>
		 implements SwipeRefreshLayout.OnRefreshListener {
	private EarthQuake quake;
	private static final String LIST_PREFIX = "eq_his_list";

	@Override
	protected String buildCacheKey() {
		// A type of X gives the key eq_his_list_X; the quake's location is not part of the key.
		return LIST_PREFIX + "_" + type;
	}

	@Override
	protected Page<EarthQuake> parsePage(String jsonString) {
		return JSON.parseObject(jsonString,
				new TypeReference<Page<EarthQuake>>() {
				});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Page<EarthQuake> castPage(Serializable seri) {
		// Cached entries are taken to be pages of quakes; another type would fail with a
		// ClassCastException here.
		return (Page<EarthQuake>) seri;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold an earthquake, because loadFromNetwork reads its coordinates.
		this.quake = (EarthQuake) (getArguments().getSerializable("earthQuake"));
	}

	@Override
	protected boolean isAlwaysRefresh() {
		// Returning true asks the base class to refresh from the network even when a cached page
		// exists.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final EarthQuake earthQuake = (EarthQuake) listAdapter.getItem(position);
	}

	@Override
	protected void loadFromNetwork() {
		EqApi.getNearbyHistory(quake.getLon(), quake.getLat(), responseHandler);
	}

	@OnClick({ R.id.error_layout })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error_layout:
			break;
		default:
			break;
		}
	}

	@Override
	protected EqListAdapter createAdapter() {
		// The list adapter is created with its boolean flag set to true.
		return new EqListAdapter(getActivity(), true);
	}
}
