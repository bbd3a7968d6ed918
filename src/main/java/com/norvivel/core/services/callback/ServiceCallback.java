/*
 * A progress callback that can also hand over a result object; both methods default to doing
 * nothing.
 */
package com.norvivel.core.services.callback;

import com.norvivel.core.services.download.ProgressCallback;

public interface ServiceCallback extends ProgressCallback {

    default void onCallback(Object data) {
    }
}
