/*
 * Sends a change-password request and turns the server's reply into calls on the view.
 * changePassword shows the loader and hands a form map to Service, with this controller as the
 * callback. Service later answers through onSuccess or onError. onSuccess casts the view to
 * IChangePasswordFragment, so the view given to the constructor must implement that interface.
 * onError turns a server return code into a localized message, and when the body has no usable
 * code it checks connectivity to choose the message.
 */
package com.melmetor.cbnradio.views.profile.changepassword;

import android.content.Context;

import com.android.volley.Request;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.ConnectionDetector;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.ApiError;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

public class ChangePasswordController extends BaseController implements IChangePasswordController {
    private final Context context;
    /**
     * Holds the same view given to the base class, so it can be cast to IChangePasswordFragment in
     * onSuccess.
     */
    private final IBaseView view;

    ChangePasswordController(IBaseView ivFragment, Context context) {
        super(ivFragment, context);
        this.context = context;
        view = ivFragment;
    }

    @Override
    public void onError(com.melmetor.cbnradio.models.Error error) {
        Gson gson = new Gson();
        // The error body is parsed as an ApiError; an empty or missing body yields null, and so
        // does a body that is not JSON (an HTML error page), which falls to the connectivity branch
        // below.
        ApiError er;
        try {
            er = gson.fromJson(error.getResponse(), ApiError.class);
        } catch (JsonSyntaxException e) {
            er = null;
        }
        // Requiring a non-null return code sends a parsed body without one, such as "{}", to the
        // connectivity branch. When the device is online, that body ends as COMMON_ERROR.
        if (er != null && er.getReturnCode() != null) {
            // The constant is the receiver of each equals call, so these comparisons cannot throw
            // on a null code.
            if ("FAILED_REQUIRES_CONFIRMATION".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_REQUIRES_CONFIRMATION));
            } else if ("FAILED_INVALID_USERNAME".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_USERNAME_INVALID));
            } else if ("FAILED_INVALID_PASSWORD".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_INVALID_PASSWORD));
            } else if ("FAILED_PASSWORD_LENGTH".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_PASSWORD_LENGTH));
            } else if ("FAILED_DUPLICATE_EMAIL".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_DUPLICATE_EMAIL));
            } else if ("FAILED_INVALID_EMAIL".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_INVALID_EMAIL));
            } else if ("FAILED_PASSWORD".equals(er.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_PASSWORD));
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
        } else {
            // With no parsed code, a missing network is reported as a connection error and
            // anything else as the generic error.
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
        // The loader is hidden before the view navigates away, so the progress state does not
        // outlive the request.
        view.hideLoader();
        ((IChangePasswordFragment) view).passwordUpdated();
    }

    @Override
    public void changePassword(String authToken, String oldPassword, String newPassword) {
        try {
            HashMap<String, String> map = new HashMap<>();
            // The server reads these four form fields. The token identifies the signed-in user.
            map.put("app", "radio");
            map.put("authcookie", authToken);
            map.put("old_password", oldPassword);
            map.put("new_password", newPassword);
            // The loader stays visible until onSuccess hides it, or until the view's onError
            // handles the failure.
            view.showLoader();
            Service service = new Service(context);
            service.executeUrlEncoded(Request.Method.POST, "https://www1.feeds.example/app_feeds/radio/api/updatepassword.php?app=radioapp", "{}", map, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
