/*
 * Receives progress updates; the default ignores them, so implementers override it only if they
 * show progress.
 */
package com.norvivel.core.services.download;

public interface ProgressCallback {

    default void onProgress(int progress) {
    }
}
