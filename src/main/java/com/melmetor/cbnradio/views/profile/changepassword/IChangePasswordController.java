/*
 * Controller contract: sends the stored auth token together with the old and new passwords.
 */
package com.melmetor.cbnradio.views.profile.changepassword;

import com.melmetor.cbnradio.interfaces.IBaseController;

interface IChangePasswordController extends IBaseController {
    void changePassword(String authToken, String oldPassword, String newPassword);
}
