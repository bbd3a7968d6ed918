/*
 * Acts on the item chosen from the filter menu built by NotifListAdapter.showMenu, then closes the
 * dialog. Positions follow that menu's order: edit opens the filter page, toggle flips the push's
 * open flag and saves it, and delete asks the server to remove it. The callbacks read this
 * listener's push, context and adapter.
 */
package com.norvivel.eq.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.norvivel.eq.bean.AppPush;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.utils.PushNotifApi;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;

class MenuClickListener implements OnOperItemClickL {

		final AppPush push;
		final Activity context;
		final NormalListDialog dialog;
		final NotifListAdapter adapter;
		
		MenuClickListener (final NotifListAdapter adapter,final Activity context,final AppPush push,final NormalListDialog dialog){
			this.adapter = adapter;
			this.context =context;
			this.push = push;
			this.dialog = dialog;
		}
		
		@Override
		public void onOperItemClick(AdapterView<?> adapterView, View view,
								int position, long id) {
			if (position == 0) {
				// 编辑
				PageNavigator.openCreateFilter(context, push);
			} else if (position == 1) {
				// 开关
				push.setOpen(!push.isOpen());
				// The flag changes before the request is sent; ToggleCallback flips it back if the
				// save fails or is refused.
				PushNotifApi.saveNotif(context, new ToggleCallback(this),
						push);
			} else if (position == 2) {
				// 删除
				PushNotifApi.deleteNotif(new DeleteCallback(this), push);
			}
			dialog.dismiss();
		}
	}
