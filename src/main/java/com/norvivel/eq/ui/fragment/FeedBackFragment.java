/*
 * Shows a feedback form whose send button is routed to this fragment's onClick. onClick validates
 * the text, shows a wait dialog and sends the text through EqApi.feedback. It finishes the host
 * activity only when the returned Result reports OK.
 */
package com.norvivel.eq.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.base.BaseFragment;
import com.norvivel.core.bean.Result;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.eq.service.EqApi;
import com.norvivel.eqpro.R;

/**
 * Feedback page: a text box and a send button. The text goes to the server with EqApi.feedback
 * and the page closes once the server has it.
 */
public class FeedBackFragment extends BaseFragment {

    private EditText mContent;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initView runs on the view returned by super, so mContent is set and the send listener
        // attached before any click can reach onClick.
        this.initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        mContent = view.findViewById(R.id.et_feedback);
        view.findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Whitespace-only input counts as empty: "   " trims to length 0, shows the error and
        // sends nothing. The untrimmed text is what gets sent.
        if (mContent.getText().toString().trim().length() == 0) {
            mContent.setError(getString(R.string.feedback_empty));
            mContent.requestFocus();
            return;
        }
        showWaitDialog();
        EqApi.feedback(mContent.getText().toString(), new HttpResponseHandler<Result>() {
            @Override
            public void onSuccess(int statusCode, Result result) {
                // A rejected result keeps the page open and shows the server's reason, so the user
                // can edit and send again.
                if (result.OK()) {
                    BaseApplication.showShortToast(R.string.feedback_sent);
                    getActivity().finish();
                } else {
                    BaseApplication.showToast(result.getReason());
                }
            }

            @Override
            public void onFinish() {
                hideWaitDialog();
            }
        });
    }
}
