/*
 * Lists push-notification filters (AppPush items) in a cached, paged list. Data comes from
 * PushNotifApi.fetchNotifs, which reports back through the inherited responseHandler. Cached
 * copies are restored either from a JSON string via parsePage or from a Serializable via castPage.
 * Coming back from another screen with RESULT_OK triggers a new fetch, and an empty result shows a
 * button that opens the filter-creation page.
 */
package com.norvivel.eq.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.norvivel.core.bean.Page;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.bean.AppPush;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.adapter.NotifListAdapter;
import com.norvivel.eq.ui.base.CachedListFragment;
import com.norvivel.eq.utils.PushNotifApi;
import com.norvivel.eqpro.R;

import java.io.Serializable;

public class NotificationListFragment extends
		CachedListFragment<AppPush> {

	private Page<AppPush> notifPage = new Page<AppPush>(getPageSize());

	@Override
	protected NotifListAdapter createAdapter() {
		return new NotifListAdapter(activity, false);
	}

	@Override
	protected String getCachePrefix() {
		// The key depends only on type, so catalog does not split this cache.
		return "Notif_" + type;
	}

	@Override
	protected Page<AppPush> parsePage(String cachedString) {
		// The anonymous TypeReference subclass keeps the full generic type Page<AppPush> at run
		// time, so fastjson can build AppPush elements rather than plain maps.
		return JSON.parseObject(cachedString,
				new TypeReference<Page<AppPush>>() {
				});
	}

	@Override
	protected Page<AppPush> castPage(Serializable data) {
		// Because of erasure, this cast checks only for Page. Wrong element types would surface
		// later, when items are read.
		return (Page<AppPush>) data;
	}

	@Override
	protected void loadFromNetwork() {
		PushNotifApi.fetchNotifs(responseHandler);
	}

	@Override
	protected String getPageName() {
		return getString(R.string.free_notification_settings);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the list unchanged; only RESULT_OK refetches.
		if (resultCode != android.app.Activity.RESULT_OK) {
			return;
		}
		loadFromNetwork();
	}

	@Override
	public void onItemClick(AdapterView<?> parents, View view,
			final int position, long id) {
		AppPush push = (AppPush) listAdapter.getItem(position);
		// Only items with no md5 open the create-filter page; tapping any other item does nothing.
		if (push.getMd5() == null) {
			PageNavigator.openCreateFilter(getActivity(), null);
		}
	}

	@Override
	protected boolean isAlwaysRefresh() {
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void onDataEmpty() {
		// Replaces the empty view with a prompt and a button leading to the same create-filter
		// page as a tap on an md5-less item.
		mErrorLayout.setNoDataContent("No filter for notifications.");
		mErrorLayout.showErrorButton(
				EmptyLayout.TYPE_NO_DATA, "+ ADD A FILTER",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PageNavigator.openCreateFilter(getActivity(), null);
					}
				});
	}

	@Override
	public void onClick(View v) {

	}
}
