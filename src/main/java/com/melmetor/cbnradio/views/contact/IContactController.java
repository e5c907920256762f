/*
 * Operations `ContactFragment` calls on its controller: submitting the contact message and loading
 * topics.
 */
package com.melmetor.cbnradio.views.contact;

import com.melmetor.cbnradio.interfaces.IBaseController;

interface IContactController extends IBaseController {

    void sendMessage(String fName, String lName, String email, String topic, String message, String appInfo, String phone);

    void fetchTopics();

}
