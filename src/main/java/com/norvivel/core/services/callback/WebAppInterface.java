/*
 * Implementers supply three actions a page can trigger: a share dialog, an image preview at an
 * index, and a typed result with a message.
 */
package com.norvivel.core.services.callback;

/**
 * Calls a web page's script makes on the app.
 */
public interface WebAppInterface {

    void showShareDialog(String title, String content, String imgUrl, String url);

    void showImagePreview(int index, String urls);

    void setResult(String type, String action, String msg);
}
