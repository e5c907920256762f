/*
 * Callback the reset screen implements to learn that the reset mail was sent.
 */
package com.melmetor.cbnradio.views.profile.reset;

import com.melmetor.cbnradio.interfaces.IBaseView;

interface IResetPasswordFragment extends IBaseView {
    void resetMailSent();
}
