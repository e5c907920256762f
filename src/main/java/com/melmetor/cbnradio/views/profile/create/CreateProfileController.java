/*
 * Registers a new account and reports the result to the view. register puts the name, email and
 * password into a form map, shows the loader and posts the map through Service, with this
 * controller as the callback. onSuccess parses the reply into a RegisteredUser and passes it to
 * the view's userRegistered, so the view must implement ICreateProfileFragment. onError turns a
 * server return code into a localized message. It checks connectivity only when the error body
 * cannot be parsed at all.
 */
package com.melmetor.cbnradio.views.profile.create;

import android.content.Context;

import com.android.volley.Request;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.ConnectionDetector;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.ApiError;
import com.melmetor.cbnradio.models.RegisteredUser;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

public class CreateProfileController extends BaseController implements ICreateProfileController {
    private final Context context;
    private final IBaseView view;

    CreateProfileController(IBaseView iBaseView, Context context) {
        super(iBaseView, context);
        this.context = context;
        view = iBaseView;
    }

    @Override
    public void onError(com.melmetor.cbnradio.models.Error error) {
        Gson gson = new Gson();
        ApiError er;
        try {
            er = gson.fromJson(error.getResponse(), ApiError.class);
        } catch (JsonSyntaxException e) {
            // An HTML or plain-text error page is no ApiError: it counts as no body.
            er = null;
        }
        // Unlike the change-password controller, a parsed body with no return code stays in this
        // branch. For example, "{}" gives COMMON_ERROR even when the device is offline.
        if (er != null) {
            if ("FAILED_REQUIRES_CONFIRMATION".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_REQUIRES_CONFIRMATION));
            } else if ("FAILED_INVALID_USERNAME".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_USERNAME_INVALID));
            } else if ("FAILED_INVALID_EMAIL".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_INVALID_EMAIL));
            } else if ("FAILED_INVALID_PASSWORD".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_INVALID_PASSWORD));
            } else if ("FAILED_PASSWORD_LENGTH".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_PASSWORD_LENGTH));
            } else if ("FAILED_DUPLICATE_EMAIL".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_DUPLICATE_EMAIL));
            } else if ("FAILED_DUPLICATE_USERNAME".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_DUPLICATE_USERNAME));
            } else if ("FAILED_USERNAME_LENGTH".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.p_FAILED_USERNAME_LENGTH));
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
        } else {
            if (!ConnectionDetector.haveNetworkConnectivity(context)) {
                getView().onError(context.getString(R.string.CONNECTION_ERROR));
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
        }
    }

    @Override
    public void onSuccess(String response) {
        Gson gson = new Gson();
        // The success body is parsed without a try/catch, unlike the error body above.
        RegisteredUser user = gson.fromJson(response, RegisteredUser.class);
        ((ICreateProfileFragment) getView()).userRegistered(user);
        // The loader is hidden only after userRegistered returns, so the view's handler runs while
        // the loader is still showing.
        view.hideLoader();
    }

    @Override
    public void register(String firstName, String lastName, String email, String password) {
        try {
            HashMap<String, String> map = new HashMap<>();
            // The form carries first and last name, email and password; no username field is sent.
            map.put("app", "radio");
            map.put("email", email);
            map.put("password", password);
            map.put("firstname", firstName);
            map.put("lastname", lastName);
            // The loader is shown before dispatch and is hidden by onSuccess or by the view's
            // error handling.
            view.showLoader();
            Service service = new Service(context);
            service.executeUrlEncoded(Request.Method.POST, "https://www1.feeds.example/app_feeds/radio/api/register.php?app=radioapp", "{}", map, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
