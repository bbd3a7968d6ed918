/*
 * Handles a tap in the gender list. It dismisses the list and shows the fragment's wait dialog,
 * then sends index 0 as sex code 1 and any other index as 2 with the user's current email.
 * GenderUpdateCallback receives the answer.
 */
package com.norvivel.eq.ui.fragment;

import android.content.DialogInterface;

import com.norvivel.eq.service.EqApi;

class GenderChoiceListener implements DialogInterface.OnClickListener {
    final MyInfoFragment fragment;
    final String[]       options;

    GenderChoiceListener(final MyInfoFragment fragment, final String[] options) {
        this.fragment = fragment;
        this.options = options;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        this.fragment.showWaitDialog();
        EqApi.updateUserInfo(which == 0 ? 1 : 2, this.fragment.user.getEmail(), new GenderUpdateCallback(this, which));
    }
}
