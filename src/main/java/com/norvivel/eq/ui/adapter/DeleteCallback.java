/*
 * Finishes a delete that MenuClickListener started. An OK result removes that listener's push from
 * the NotifListAdapter and redraws the list. A refused result shows the server's reason, and a
 * network failure passes a localized error to the base handler.
 */
package com.norvivel.eq.ui.adapter;

import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.bean.Result;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.eqpro.R;

class DeleteCallback extends HttpResponseHandler<Result> {

	final MenuClickListener menuListener;
	
	DeleteCallback ( final MenuClickListener menuListener){
		this.menuListener = menuListener;
	}
	
	@Override
	public void onFailure(String e) {
		super.onFailure(menuListener.context.getString(R.string.net_error2));
	}

	@Override
	public void onSuccess(int code, Result res) {
		if (res.OK()) {
			BaseApplication.showLongToast("Delete success ~");
			menuListener.adapter.removeItem(menuListener.push);
			menuListener.adapter.notifyDataSetChanged();
		} else {
			BaseApplication.showLongToast(res.getReason());
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// Runs after both success and failure, so the adapter's loading state ends either way.
		menuListener.adapter.finishLoading();
	}
}
