/*
 * Contract for the controller that starts a password reset for one email address.
 */
package com.melmetor.cbnradio.views.profile.reset;

import com.melmetor.cbnradio.interfaces.IBaseController;

interface IResetPasswordController extends IBaseController {
    void resetPassword(String email);
}
