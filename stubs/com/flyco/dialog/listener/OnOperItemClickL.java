package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stand-in for FlycoDialog's OnOperItemClickL: a click on a row of a list dialog.
 */
public interface OnOperItemClickL {
	void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
