/*
 * Shows a full-area placeholder for loading, network failure and empty results, built from one
 * inflated layout holding an image or glyph TextView, a message, a progress wheel and a retry
 * button. Callers pick a state through setErrorType or showErrorButton. These toggle the
 * children's visibility and record the state in errorState, while hide and any setVisibility(GONE)
 * record TYPE_HIDE. Taps on the layout or on the image reach the listener from
 * setOnLayoutClickListener only while clickable is true, and the loading state turns that off. The
 * no-data text comes from setNoDataContent when it is set, otherwise from a string resource.
 */
package com.norvivel.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvivel.core.utils.NetworkUtils;
import com.norvivel.eqpro.R;

public class EmptyLayout extends LinearLayout implements View.OnClickListener {
    /**
     * State codes, worked out with Java precedence (shift binds tighter than |): NETWORK_ERROR 1,
     * LOADING 2, DATA_ERROR 3, HIDE 4, RETRY 5, OTHER_ERROR 6, NO_DATA 7, NO_DATA_ALT 8.
     */
    public static final int TYPE_NETWORK_ERROR = 1;
    public static final int TYPE_LOADING = 1 << 1;
    public static final int TYPE_DATA_ERROR = 1 << 1 | 1;
    public static final int TYPE_HIDE = 1 << 2;
    public static final int TYPE_RETRY = (1 << 2) | 1;
    public static final int TYPE_OTHER_ERROR = (1 << 2) | (1 << 1);
    public static final int TYPE_NO_DATA = (1 << 2) | (1 << 1) | 1;
    public static final int TYPE_NO_DATA_ALT = (1 << 3);
    /**
     * Equal to TYPE_NO_DATA (7), so setErrorType and showErrorButton treat it exactly as the
     * no-data state, and getErrorState cannot tell the two apart.
     */
    public static final int TYPE_CUSTOM_ERROR = (1 << 2) | (1 << 1) | 1;
    private TextView messageView;

    private RelativeLayout contentLayout;

    /**
     * Gates both click paths; only TYPE_LOADING sets it false, and every other state handled in
     * setErrorType except TYPE_HIDE sets it back to true.
     */
    private boolean clickable = true;

    private View.OnClickListener layoutClickListener;

    private String noDataContent = "";

    /**
     * Starts at 0, which matches no TYPE_ constant, until a state is first set.
     */
    private int errorState;
    private ProgressWheel progressWheel;
    private TextView retryButton;

    private final Context context;

    /**
     * Public so callers can restyle it; image states give it a background drawable, and the
     * no-data states give it a text glyph.
     */
    public TextView errorImageView;

    public EmptyLayout(Context context) {
        super(context);
        this.context = context;
        initView();
        // onInit runs inside the constructor, so a subclass override sees its own fields before
        // their initializers have run.
        onInit(context);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        onInit(context);
    }

    private void initView() {
        // Inflated without a parent, then added at the end of initView as the first child of this
        // layout.
        View inflate = inflate(context, R.layout.layout_empty, null);
        errorImageView = inflate.findViewById(R.id.error_image);
        messageView = inflate.findViewById(R.id.error_message);
        contentLayout = inflate.findViewById(R.id.content_layout);
        retryButton = inflate.findViewById(R.id.retry_button);
        progressWheel = inflate.findViewById(R.id.progress_wheel);
        this.setBackgroundColor(getResources().getColor(R.color.empty_background));

        // Taps anywhere on the layout go to onClick below. The image has a clickable listener of
        // its own, which consumes its taps, so it repeats the same clickable and listener check.
        this.setOnClickListener(this);
        errorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable && layoutClickListener != null) {
                    layoutClickListener.onClick(v);
                }

            }
        });
        addView(inflate);
    }

    public void hide() {
        errorState = TYPE_HIDE;
        this.setVisibility(GONE);
    }

    public boolean isNetworkError() {
        return errorState == TYPE_NETWORK_ERROR;
    }

    public boolean isLoading() {
        return errorState == TYPE_LOADING;
    }

    public int getErrorState() {
        return errorState;
    }

    /**
     * The listener replaces any earlier one, and only the network-error and loading states in
     * setErrorType hide the button again.
     */
    public void showButton(String buttonTip, OnClickListener buttonListener) {
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setText(buttonTip);
        retryButton.setOnClickListener(buttonListener);
    }

    /**
     * Only TYPE_NO_DATA has a case. It shows the no-data image, message and button but records
     * TYPE_DATA_ERROR (3), not TYPE_NO_DATA. Any other errorType only makes the layout visible and
     * leaves the state and children unchanged.
     */
    public void showErrorButton(int errorType, String buttonTip, OnClickListener buttonListener) {
        setVisibility(View.VISIBLE);

        switch (errorType) {
            case TYPE_NO_DATA:
                errorState = TYPE_DATA_ERROR;
                // Clears a glyph left by a no-data state so the drawable shows alone.
                errorImageView.setText("");
                errorImageView.setBackgroundResource(R.drawable.no_data_image);

                errorImageView.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                showNoDataMessage();

                showButton(buttonTip, buttonListener);
                clickable = true;
                break;
        }
    }

    public void showNoDataMessage() {
        messageView.setVisibility(VISIBLE);
        // The default empty noDataContent means no custom text was set, so the no_data string
        // resource is used.
        if (!noDataContent.equals("")) {
            messageView.setText(noDataContent);
        } else {
            messageView.setText(R.string.no_data);
        }
    }

    /**
     * Empty hook called after initView in each constructor; only a subclass override gives it an
     * effect.
     */
    public void onInit(Context context) {

    }

    /**
     * Empty hook run each time the view is attached to a window, after the superclass work.
     */
    public void onAttach() {

    }

    /**
     * Does nothing here; calling it has an effect only through an override.
     */
    public void setDayNight(boolean flag) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        onAttach();
    }

    @Override
    public void onClick(View v) {

        // Nothing happens while loading (clickable false) or before a listener is set; the view
        // passed on is this layout.
        if (clickable && layoutClickListener != null) {
            layoutClickListener.onClick(v);
        }

    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }

    /**
     * Changes the text only; visibility stays as the current state left it, so nothing shows while
     * loading has hidden the message.
     */
    public void setDataContent(String content) {
        messageView.setText(content);
    }

    public void setErrorImag(int resid) {
        // Exceptions from setBackgroundResource, such as one for an unknown resource id, are
        // ignored.
        try {
            errorImageView.setBackgroundResource(resid);
        } catch (Exception e) {
        }
    }

    public void setErrorMessage(String msg) {
        messageView.setVisibility(VISIBLE);
        messageView.setText(msg);
    }

    /**
     * Types are compared with the constants above, so TYPE_CUSTOM_ERROR lands in the TYPE_NO_DATA
     * case. Types without a case, such as TYPE_OTHER_ERROR (6), only make the layout visible and
     * clear the glyph, and errorState keeps its old value.
     */
    public void setErrorType(int type) {
        this.setVisibility(View.VISIBLE);
        // Clears a glyph left by a no-data state, since the image states set only a background.
        errorImageView.setText("");
        switch (type) {
            case TYPE_NETWORK_ERROR:
                errorState = TYPE_NETWORK_ERROR;

                messageView.setVisibility(View.VISIBLE);
                // With a connection the failure is shown as a load error; without one, as missing
                // network.
                if (NetworkUtils.isNetworkConnected()) {
                    messageView.setText(R.string.load_error);
                    errorImageView.setBackgroundResource(R.drawable.load_error_image);
                } else {
                    messageView.setText(R.string.no_network);
                    errorImageView.setBackgroundResource(R.drawable.no_network_image);
                }
                errorImageView.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                clickable = true;
                break;
            case TYPE_LOADING:
                errorState = TYPE_LOADING;

                progressWheel.setVisibility(View.VISIBLE);
                errorImageView.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                // The layout listener does not fire while the progress wheel is showing.
                clickable = false;
                break;
            // Leaves the retry button's visibility as it was, so a button shown by showErrorButton
            // stays; the RETRY and both no-data cases do the same.
            case TYPE_DATA_ERROR:
                errorState = TYPE_DATA_ERROR;
                errorImageView.setBackgroundResource(R.drawable.no_data_image);
                errorImageView.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                showNoDataMessage();
                clickable = true;
                break;
            // errorState is not set here because the setVisibility override records TYPE_HIDE.
            case TYPE_HIDE:

                this.setVisibility(View.GONE);
                break;
            // Shows the same image and message as TYPE_DATA_ERROR and differs only in the recorded
            // state.
            case TYPE_RETRY:

                errorState = TYPE_RETRY;
                errorImageView.setBackgroundResource(R.drawable.no_data_image);
                errorImageView.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                showNoDataMessage();

                clickable = true;
                break;
            case TYPE_NO_DATA:
                errorState = TYPE_NO_DATA;
                // the glyph alone: an earlier state's image goes
                errorImageView.setBackgroundResource(0);
                errorImageView.setText(R.string.no_data_icon);
                errorImageView.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                showNoDataMessage();
                clickable = true;
                break;
            // Same steps as TYPE_NO_DATA, but with a different glyph string and its own state code
            // 8.
            case TYPE_NO_DATA_ALT:
                errorState = TYPE_NO_DATA_ALT;
                errorImageView.setBackgroundResource(0);
                errorImageView.setText(R.string.alt_no_data_icon);
                errorImageView.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                showNoDataMessage();
                clickable = true;
                break;
        }
    }

    public void setNoDataContent(String noDataContent) {
        // Read on the next showNoDataMessage call, not applied now; an empty string brings back
        // the default resource text.
        this.noDataContent = noDataContent;
    }

    public void setOnLayoutClickListener(View.OnClickListener listener) {
        this.layoutClickListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Any path that makes the layout GONE, including hide and setErrorType(TYPE_HIDE), records
        // TYPE_HIDE; VISIBLE and INVISIBLE leave errorState as it is.
        if (visibility == View.GONE) {
            errorState = TYPE_HIDE;
        }
        super.setVisibility(visibility);
    }
}
