/*
 * Callback pair for a request result: raw response text or an Error model.
 */
package com.melmetor.cbnradio.services;

import org.json.JSONException;

public interface IBaseService {

    void onSuccess(String result) throws JSONException;

    void onError(com.melmetor.cbnradio.models.Error error);

}
