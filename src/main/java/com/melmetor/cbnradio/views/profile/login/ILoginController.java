/*
 * Controller contract for the login screen: send the entered credentials to authenticate.
 */
package com.melmetor.cbnradio.views.profile.login;

import com.melmetor.cbnradio.interfaces.IBaseController;

interface ILoginController extends IBaseController {

    void register(String email, String password);
}
