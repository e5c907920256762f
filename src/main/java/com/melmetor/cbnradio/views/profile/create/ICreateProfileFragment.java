/*
 * Declares the callback a create-profile view gets with the registered user after a successful
 * registration.
 */
package com.melmetor.cbnradio.views.profile.create;

import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.RegisteredUser;

interface ICreateProfileFragment extends IBaseView {
        void userRegistered(RegisteredUser registeredUser);
}
