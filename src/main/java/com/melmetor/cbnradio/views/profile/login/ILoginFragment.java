/*
 * View contract that the login controller calls with the parsed response after authentication
 * succeeds.
 */
package com.melmetor.cbnradio.views.profile.login;

import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.LoginResponseModel;

interface ILoginFragment extends IBaseView {

    void userLoggedIn(LoginResponseModel loginResponseModel);
}
