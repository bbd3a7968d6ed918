/*
 * Wires MyInfoFragment to its layout. The constructor looks up each bound view by id and stores it
 * in the fragment's field. It gives the avatar, password, gender and email views a debouncing
 * click listener that forwards to the fragment's onClick, and keeps those four views here so
 * unbind can remove their listeners. unbind clears the fragment's fields and these references, and
 * a second call throws IllegalStateException.
 */
package com.norvivel.eq.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvivel.core.widget.AvatarView;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eqpro.R;

public class MyInfoFragment_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run; unbind uses this to detect a second call.
     */
    private MyInfoFragment target;
    private View avatarView;
    private View updatePasswordButton;
    private View genderView;
    private View emailView;

    @UiThread
    public MyInfoFragment_ViewBinding(final MyInfoFragment target, View view) {
        this.target = target;
        // findRequiredView fails when the id is missing from the layout, and its description
        // string names the field and method for that error.
        View iv_avatar = Utils.findRequiredView(view, R.id.iv_avatar, "field 'mUserFace' and method 'onClick'");
        // castView checks that the found view is an AvatarView before it is stored.
        target.mUserFace = Utils.castView(iv_avatar, R.id.iv_avatar, "field 'mUserFace'", AvatarView.class);
        this.avatarView = iv_avatar;
        // DebouncingOnClickListener drops clicks that follow too quickly after the previous one,
        // so a quick double tap does not call onClick twice.
        iv_avatar.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });

        // Rows without click handling need only a typed lookup.
        target.mSchool = Utils.findRequiredViewAsType(view, R.id.tv_school, "field 'mSchool'", TextView.class);
        target.mUserCode = Utils.findRequiredViewAsType(view, R.id.tv_user_code, "field 'mUserCode'", TextView.class);
        target.mRealName = Utils.findRequiredViewAsType(view, R.id.tv_real_name, "field 'mRealName'", TextView.class);
        target.mGender = Utils.findRequiredViewAsType(view, R.id.tv_gender, "field 'mGender'", TextView.class);
        target.mMobile = Utils.findRequiredViewAsType(view, R.id.tv_mobile, "field 'mMobile'", TextView.class);
        target.mEmail = Utils.findRequiredViewAsType(view, R.id.tv_email, "field 'mEmail'", TextView.class);
        target.mGrade = Utils.findRequiredViewAsType(view, R.id.tv_grade, "field 'mGrade'", TextView.class);
        target.mErrorLayout = Utils.findRequiredViewAsType(view, R.id.error_layout, "field 'mErrorLayout'", EmptyLayout.class);
        View upt_psd = Utils.findRequiredView(view, R.id.tv_upt_pwd_btn, "method 'onClick'");
        this.updatePasswordButton = upt_psd;
        upt_psd.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });

        View rl_gender = Utils.findRequiredView(view, R.id.rl_gender, "method 'onClick'");
        this.genderView = rl_gender;
        rl_gender.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });

        View rl_email = Utils.findRequiredView(view, R.id.rl_email, "method 'onClick'");
        this.emailView = rl_email;
        rl_email.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is read into a local before the field is nulled, so the fragment's fields can
        // still be cleared.
        MyInfoFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.mUserFace = null;
        target.mSchool = null;
        target.mUserCode = null;
        target.mRealName = null;
        target.mGender = null;
        target.mMobile = null;
        target.mEmail = null;
        target.mGrade = null;
        target.mErrorLayout = null;
        // Listeners are removed before the references are dropped, so the views no longer point
        // back at the fragment.
        this.avatarView.setOnClickListener(null);
        this.avatarView = null;

        this.updatePasswordButton.setOnClickListener(null);
        this.updatePasswordButton = null;
        this.genderView.setOnClickListener(null);
        this.genderView = null;
        this.emailView.setOnClickListener(null);
        this.emailView = null;
    }
}
