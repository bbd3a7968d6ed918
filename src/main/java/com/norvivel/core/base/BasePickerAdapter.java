package com.norvivel.core.base;

import android.widget.BaseAdapter;

/**
 * Base of the picker's list adapters.
 */
public abstract class BasePickerAdapter extends BaseAdapter {
}
