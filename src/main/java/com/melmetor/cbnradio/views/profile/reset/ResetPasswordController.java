/*
 * Sends a password-reset request for an email and turns the server's reply into calls on the view.
 * resetPassword shows the loader and posts the email as url-encoded form fields, passing this
 * controller as the callback, so the network layer later calls onSuccess or onError. On success
 * the view is told the mail was sent. On failure, a known return code in the JSON body is mapped
 * to a localized message; otherwise the device's connectivity decides between a connection message
 * and a generic one. The view passed in must also implement IResetPasswordFragment for onSuccess
 * to work.
 */
package com.melmetor.cbnradio.views.profile.reset;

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

public class ResetPasswordController extends BaseController implements IResetPasswordController {
    /**
     * Same view object given to the base class; kept here for showLoader, hideLoader and the
     * IResetPasswordFragment cast.
     */
    private final IBaseView view;
    private final Context context;

    ResetPasswordController(final IBaseView view, final Context context) {
        super(view, context);
        this.context = context;
        this.view = view;
    }

    /**
     * Parses the raw error body as ApiError JSON, and malformed JSON is caught and treated like a
     * missing body. For example, an HTML error page falls through to the connectivity check
     * instead of throwing. Codes are compared by exact, case-sensitive equality, and any code not
     * listed here shows COMMON_ERROR.
     */
    @Override
    public void onError(com.melmetor.cbnradio.models.Error errorObject) {
        Gson gson = new Gson();
        ApiError errorBean;
        try {
            errorBean = gson.fromJson(errorObject.getResponse(), ApiError.class);
        } catch (JsonSyntaxException e) {
            errorBean = null;
        }
        // A body that parses but has no return code is handled the same as one that cannot be
        // parsed.
        if (errorBean != null && errorBean.getReturnCode() != null) {
            if ("FAILED_REQUIRES_CONFIRMATION".equals(errorBean.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_REQUIRES_CONFIRMATION));
            } else if ("FAILED_INVALID_USERNAME".equals(errorBean.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_USERNAME_INVALID));
            } else if ("FAILED_INVALID_EMAIL".equals(errorBean.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_INVALID_EMAIL));
            } else if ("FAILED_INVALID_PASSWORD".equals(errorBean.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_INVALID_PASSWORD));
            } else if ("FAILED_PASSWORD_LENGTH".equals(errorBean.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_PASSWORD_LENGTH));
            } else if ("FAILED_USERNAME_LENGTH".equals(errorBean.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_USERNAME_LENGTH));
            } else if ("FAILED_DUPLICATE_EMAIL".equals(errorBean.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_DUPLICATE_EMAIL));
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
        } else {
            // With no usable error body, connectivity picks the message: offline gives
            // CONNECTION_ERROR, online gives the generic error.
            if (!ConnectionDetector.haveNetworkConnectivity(context)) {
                getView().onError(context.getString(R.string.CONNECTION_ERROR));
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
        }
    }

    /**
     * Hides the loader, then casts the stored view to IResetPasswordFragment; a view that does not
     * implement it throws ClassCastException here. The response body is not read.
     */
    @Override
    public void onSuccess(String responseObject) {
        Gson gson = new Gson();
        view.hideLoader();
        ((IResetPasswordFragment) view).resetMailSent();
    }

    /**
     * Builds the form fields and shows the loader before the call, so it is visible while the
     * request runs. This controller is handed to Service as the callback. Any exception raised
     * while building or sending is printed and not rethrown.
     */
    @Override
    public void resetPassword(String emailAddress) {
        try {
            HashMap<String, String> postValue = new HashMap<>();
            postValue.put("app", "radio");
            postValue.put("email", emailAddress);
            view.showLoader();
            Service service = new Service(context);
            service.executeUrlEncoded(Request.Method.POST, "https://www1.station.example/app_feeds/radio/api/passwordreset.php?app=stationradio",
                    "{}", postValue,
                    this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
