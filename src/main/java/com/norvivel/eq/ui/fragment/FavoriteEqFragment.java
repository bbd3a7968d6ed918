/*
 * Shows the locally stored favorite earthquakes as a paged, cached list built on
 * CachedListFragment. Loading goes through loadFromNetwork, which starts a background task. That
 * task reads the current page from EarthQuakeStore and passes the result back on the UI thread
 * through handleResult and resetLoadState. A tap opens the quake's detail page. A long press asks
 * for confirmation, then deletes the quake from the store and from the adapter together, so both
 * stay in step.
 */
package com.norvivel.eq.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.bean.Page;
import com.norvivel.core.utils.DialogUtils;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.service.quakestore.EarthQuakeStore;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.adapter.EqListAdapter;
import com.norvivel.eq.ui.base.CachedListFragment;
import com.norvivel.eqpro.R;

import com.flyco.dialog.listener.OnBtnClickL;

public class FavoriteEqFragment extends CachedListFragment<EarthQuake>
		implements AdapterView.OnItemLongClickListener {

	private static final String FAVORITE_KEY = "eq_favorite";
	/**
	 * One Page object is reused by every LoadFavoritesTask, which only changes its page number
	 * before each query.
	 */
	private Page<EarthQuake> favoritesPage = new Page<EarthQuake>(getPageSize());

	@Override
	protected EqListAdapter createAdapter() {
		return new EqListAdapter(activity, false);
	}

	@Override
	protected String getCachePrefix() {
		// The cache key includes catalog and type, for example "eq_favorite_" + catalog + "_" +
		// type, so each combination is cached separately.
		return FAVORITE_KEY + "_" + catalog + "_" + type;
	}

	@Override
	protected void loadFromNetwork() {
		new LoadFavoritesTask(activity).execute();
	}

	@Override
	protected String getPageName() {
		return getString(R.string.left_fav);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		EarthQuake quake = (EarthQuake) listAdapter.getItem(position);
		PageNavigator.openEarthquakeDetail(getActivity(), quake);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Declared final so the confirm callback can still reach it after this method has
		// returned.
		final EarthQuake quake = (EarthQuake) listAdapter.getItem(position);
		DialogUtils.showMessageWithDismiss(getActivity(),
				getString(R.string.fav_del_one_confirm), new OnBtnClickL() {
					@Override
					public void onBtnClick() {
						// The store is updated first and then the adapter, so the visible list
						// matches the store without a reload.
						EarthQuakeStore.deleteQuake(activity, quake);
						listAdapter.removeItem(quake);
						BaseApplication.showToast(getString(R.string.fav_del));
					}
				});
		// Returning true consumes the long press, so a normal item click is not also delivered for
		// it.
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Sends long presses to onItemLongClick above.
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	protected boolean isAlwaysRefresh() {
		return true;
	}

	class LoadFavoritesTask extends AsyncTask<Void, Integer, Page<EarthQuake>> {
		private Context context;

		LoadFavoritesTask(Context context) {
			this.context = context;
		}

		@Override
		protected Page<EarthQuake> doInBackground(Void... params) {
			// page here is the inherited page number, read on the background thread when the task
			// runs, not when it was created.
			favoritesPage.setPageNo(page);
			return EarthQuakeStore.queryPage(context, favoritesPage);
		}

		@Override
		protected void onPostExecute(Page<EarthQuake> page) {
			// Runs on the UI thread: the result is applied first, then the load state is cleared
			// so another load can start.
			handleResult(page);
			resetLoadState();
		}
	}

	@Override
	public void onClick(View v) {

	}
}
