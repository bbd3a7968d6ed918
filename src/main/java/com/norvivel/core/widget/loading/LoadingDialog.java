/*
 * Shows a full-screen translucent overlay with a centred SpinnerView by adding a fresh
 * OverlayLayout straight to the WindowManager, and removes it again in dismiss. Most setters and
 * getters forward to the SpinnerView, which is created once and reused across show and dismiss.
 * Only the overlay colour and the outside and back touch flags live here. show and dismiss must
 * alternate: dismiss detaches the spinner so the next show can attach it to a new overlay.
 */
package com.norvivel.core.widget.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class LoadingDialog {

    private Context context;
    private OverlayLayout layout;
    private int outsideBackgroundColor = 0x55000000;
    private boolean outsideTouchable = true;
    private boolean backTouchable = true;
    
    private SpinnerView spinnerView;
    
    /**
     * Full-screen root of the overlay window; it turns the back key and taps outside the spinner
     * into dismiss calls.
     */
    private class OverlayLayout extends LinearLayout {
        public OverlayLayout(Context context) {
            super(context);
        }
        
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Both the down and up events of a back press reach this, so dismiss can run twice;
            // the second call returns early because layout is already null.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                dismiss();
            }
            return super.dispatchKeyEvent(event);
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true consumes every touch, so nothing behind the overlay receives it. Taps
            // on the spinner box never arrive here because SpinnerView consumes its own touches,
            // so only taps on the tinted area can dismiss.
            if (outsideTouchable
                    && event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
    }

    public LoadingDialog(Context context) {
        this.context = context;
        // Built once here so styling set before show is kept and reapplied on every later show.
        spinnerView = new SpinnerView(context);
    }

    /**
     * These setters only store values in the spinner; they request no layout or redraw, so they
     * are best called before show.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    	spinnerView.setPaddingLeft(left);
    	spinnerView.setPaddingTop(top);
    	spinnerView.setPaddingRight(right);
    	spinnerView.setPaddingBottom(bottom);
    }
    
    public void setPaddingBottom(int bottom) {
    	spinnerView.setPaddingBottom(bottom);
    }
    
    public void setPaddingLeft(int left) {
    	spinnerView.setPaddingLeft(left);
    }
    
    public void setPaddingRight(int right) {
    	spinnerView.setPaddingRight(right);
    }

    public void setPaddingTop(int top) {
    	spinnerView.setPaddingTop(top);
    }

    public void setSpacing(int spacing) {
    	spinnerView.setSpacing(spacing);
    }
    
    public void setText(String text) {
    	spinnerView.setText(text);
    }

    public void setTextColor(int color) {
    	spinnerView.setTextColor(color);
    }
    
    public void setTextSize(int size) {
    	spinnerView.setTextSize(size);
    }
    
    
    public void show() {
        // A new overlay each time, because dismiss drops the old one; outsideBackgroundColor is
        // read only here, so changing it while shown has no effect until the next show.
        layout = new OverlayLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(outsideBackgroundColor);
        // Throws if the spinner still has a parent, which is the case when show is called twice
        // without a dismiss between them.
        layout.addView(spinnerView);
        
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = LinearLayout.LayoutParams.FILL_PARENT;
        params.width = LinearLayout.LayoutParams.FILL_PARENT;
        // RGBA_8888 keeps the alpha of the default 0x55000000 tint, so content behind the overlay
        // shows through.
        params.format = PixelFormat.RGBA_8888;
        // With FLAG_NOT_FOCUSABLE the overlay window gets no key events, so the back key no longer
        // dismisses it; backTouchable is read only here.
        if (!backTouchable) {
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        wm.addView(layout, params);
        
        spinnerView.startRotation();
    }

    /**
     * Exceptions from the window manager are printed and swallowed; in that case layout is not
     * reset and stays set.
     */
    public void dismiss() {
        try {
            if (layout == null) {
                return;
            }
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(layout);
            // Detaching the spinner from the old overlay is what lets the next show add it to a
            // new one.
            layout.removeView(spinnerView);
            layout = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBackgroundColor() {
        return spinnerView.getBackgroundColor();
    }

    public int getCornerRadius() {
        return spinnerView.getCornerRadius();
    }

    public int getCycle() {
        return spinnerView.getCycle();
    }

    public int getIconHeight() {
        return spinnerView.getIconHeight();
    }

    public int getIconWidth() {
        return spinnerView.getIconWidth();
    }

    public int getOutsideBackgroundColor() {
        return outsideBackgroundColor;
    }

    public int getPaddingBottom() {
        return spinnerView.getPaddingBottom();
    }

    public int getPaddingLeft() {
        return spinnerView.getPaddingLeft();
    }

    public int getPaddingRight() {
        return spinnerView.getPaddingRight();
    }

    public int getPaddingTop() {
        return spinnerView.getPaddingTop();
    }

    public int getSpacing() {
        return spinnerView.getSpacing();
    }

    public int getTextColor() {
        return spinnerView.getTextColor();
    }

    public int getTextSize() {
        return spinnerView.getTextSize();
    }

    public boolean isBackTouchable() {
        return backTouchable;
    }

    public boolean isOutsideTouchable() {
        return outsideTouchable;
    }

    public void setBackTouchable(boolean backTouchable) {
        this.backTouchable = backTouchable;
    }

    public void setBackgroundColor(int color) {
    	spinnerView.setBackgroundColor(color);
    }

    public void setCornerRadius(int cornerRadius) {
    	spinnerView.setCornerRadius(cornerRadius);
    }

    public void setCycle(int cycle) {
    	spinnerView.setCycle(cycle);
    }

    public void setIcon(int iconResId) {
    	spinnerView.setIcon(iconResId);
    }

    public void setIconHeight(int iconHeight) {
    	spinnerView.setIconHeight(iconHeight);
    }

    public void setIconWidth(int iconWidth) {
    	spinnerView.setIconWidth(iconWidth);
    }

    public void setOutsideBackgroundColor(int outsideBackgroundColor) {
        this.outsideBackgroundColor = outsideBackgroundColor;
    }

    public void setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
    }

}
