/*
 * View contract that adds a callback for when the server accepts the new password.
 */
package com.melmetor.cbnradio.views.profile.changepassword;

import com.melmetor.cbnradio.interfaces.IBaseView;

interface IChangePasswordFragment extends IBaseView {
    void passwordUpdated();
}
