package com.norvivel.eq.ui.adapter;

import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.bean.Result;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.eqpro.R;

/**
 * Completes the toggle from MenuClickListener, which flips the push's open flag before the save
 * request. A save that fails or is refused flips it back.
 */
class ToggleCallback extends HttpResponseHandler<Result> {

	final MenuClickListener menuListener;
	
	ToggleCallback( final MenuClickListener menuListener){
		this.menuListener = menuListener;
	}
	
	@Override
	public void onFailure(String e) {
		menuListener.push.setOpen(!menuListener.push.isOpen());
		// Replaces the raw error text with the localized network message.
		super.onFailure(menuListener.context.getString(R.string.net_error2));
	}

	@Override
	public void onSuccess(int code, Result res) {
		if (res.OK()) {
			BaseApplication.showLongToast("Success ~");
			menuListener.adapter.notifyDataSetChanged();
		} else {
			// On rejection this flips the flag back, so the push regains the state it had before
			// the menu choice.
			menuListener.push.setOpen(!menuListener.push.isOpen());
			BaseApplication.showLongToast(res.getReason());
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// The base onFinish runs first, then the adapter's loading state is cleared.
		menuListener.adapter.finishLoading();
	}
}
