/*
 * Builds its whole view in code: an untitled, padded LinearLayout holding one TextView. That
 * TextView's left compound drawable serves as the icon. Setters change the message, icon and
 * gravity after construction.
 */
package com.norvivel.core.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with one message and an optional icon beside it.
 */
public class MessageDialog extends Dialog {

    private final LinearLayout layout;

    private final TextView messageView;

    public MessageDialog(Context context) {
        super(context);
        // Dialog requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp of padding around the content, with half of that between the icon and the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout = new LinearLayout(context);
        layout.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setCompoundDrawablePadding(padding / 2);
        layout.addView(messageView);
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setIcon(int iconResId) {
        messageView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
    }

    public void setGravity(int gravity) {
        layout.setGravity(gravity);
    }
}
