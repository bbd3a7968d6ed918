/*
 * Callback interface the filter dialog invokes once a changed filter has been saved.
 */
package com.norvivel.eq.utils;

/**
 * Called by the filter dialog after it has saved a changed filter.
 */
public interface FilterChangeListener {

    void onFilterChanged();
}
