/*
 * Declares the call a create-profile controller receives to register a user with the entered
 * details.
 */
package com.melmetor.cbnradio.views.profile.create;

import com.melmetor.cbnradio.interfaces.IBaseController;

interface ICreateProfileController extends IBaseController {

    void register(String firstName, String lastName, String email, String password);
    
}
