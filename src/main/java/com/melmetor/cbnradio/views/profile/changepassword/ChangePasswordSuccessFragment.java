package com.melmetor.cbnradio.views.profile.changepassword;

import android.os.Bundle;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.views.profile.reset.ResetPasswordSuccessFragment;

/**
 * Shown by ChangePasswordFragment once the server accepts the new password: the same page as the reset
 * one, with its own message.
 */
public class ChangePasswordSuccessFragment extends ResetPasswordSuccessFragment {

    /**
     * Creates this subclass rather than calling the parent's factory, so the getLayout override
     * below takes effect.
     */
    public static ChangePasswordSuccessFragment newInstance() {
        ChangePasswordSuccessFragment fragment = new ChangePasswordSuccessFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Only the page changes. The inherited back button wiring needs btn_back in this layout too.
     */
    @Override
    protected int getLayout() {
        return R.layout.fragment_change_password_success;
    }
}
