/*
 * Sends login credentials for the login screen and turns the server reply into view callbacks.
 * register shows the loader, then posts the app name, username and password form-encoded through
 * Service, with this controller as the listener, so the outcome arrives in onSuccess or onError.
 * onSuccess parses a LoginResponseModel and hands it to the fragment, then stores the contact id
 * and the email kept by register in preferences. onError maps the server's return code, or missing
 * connectivity, to a localized message. The view passed in must also implement ILoginFragment,
 * because onSuccess casts to it.
 */
package com.melmetor.cbnradio.views.profile.login;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.helpers.ConnectionDetector;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.ApiError;
import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

public class LoginController extends BaseController implements ILoginController {

    private final Context context;
    private final IBaseView view;
    /**
     * Email from the latest register call; onSuccess stores it as the user email.
     */
    private String Username = "one";
    /**
     * Set to true when a login response arrives; onError does not change it.
     */
    boolean loggedin = false;
    LoginController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
        this.view = view;
    }

    @Override
    public void onError(com.melmetor.cbnradio.models.Error error) {
        ApiError apiError;
        try {
            // Gson yields null for an empty body, which takes the same no-body branch as a parse
            // failure.
            apiError = new Gson().fromJson(error.getResponse(), ApiError.class);
        } catch (JsonSyntaxException e) {
            // An HTML or plain-text error page is no ApiError: it counts as no body.
            apiError = null;
        }

        if (apiError != null) {
            // Each known return code picks its own string resource, and any other code shows
            // COMMON_ERROR. For example, FAILED_PASSWORD_LENGTH shows the FAILED_PASSWORD_LENGTH
            // text.
            if (apiError.getReturnCode() != null) {
                if ("FAILED_REQUIRES_CONFIRMATION".equals(apiError.getReturnCode())) {
                    getView().onError(context.getString(R.string.LOGIN_FAILED_REQUIRES_CONFIRMATION));
                } else if ("FAILED_INVALID_PASSWORD".equals(apiError.getReturnCode())) {
                    getView().onError(context.getString(R.string.FAILED_INVALID_PASSWORD));
                } else if ("FAILED_INVALID_USERNAME".equals(apiError.getReturnCode())) {
                    getView().onError(context.getString(R.string.FAILED_USERNAME_INVALID));
                } else if ("FAILED_INVALID_EMAIL".equals(apiError.getReturnCode())) {
                    getView().onError(context.getString(R.string.FAILED_INVALID_EMAIL));
                } else if ("FAILED_PASSWORD_LENGTH".equals(apiError.getReturnCode())) {
                    getView().onError(context.getString(R.string.FAILED_PASSWORD_LENGTH));
                } else if ("FAILED_DUPLICATE_EMAIL".equals(apiError.getReturnCode())) {
                    getView().onError(context.getString(R.string.FAILED_DUPLICATE_EMAIL));
                } else
                    getView().onError(context.getString(R.string.COMMON_ERROR));
            } else {
                // Without a return code the message depends on the device: no connectivity shows
                // CONNECTION_ERROR, otherwise COMMON_ERROR.
                if (!ConnectionDetector.haveNetworkConnectivity(context)) {
                    getView().onError(context.getString(R.string.CONNECTION_ERROR));
                } else {
                    getView().onError(context.getString(R.string.COMMON_ERROR));
                }

            }
        } else {
            // Same connectivity choice as for a parsed body without a return code.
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
        loggedin = true;
        LoginResponseModel loginResponseModel = gson.fromJson(response, LoginResponseModel.class);
        ((ILoginFragment) getView()).userLoggedIn(loginResponseModel);
        // The contact id is stored as the user name, while the email from register goes to the
        // user email.
        PreferenceManager.getInstance(context).setUserName(loginResponseModel.getContactId());
        Log.d("-itetest-",  "-itetest-"+"$tocken{user id}"+loginResponseModel.getContactId());
        Log.d("-itetest-",  "-itetest-"+"$tocken{user id}"+loginResponseModel.getContactId());
        PreferenceManager.getInstance(context).setUserEmail(Username);
        CBNFireBaseAnalytics.setUserPropertyAnalytics(context, "Repeat", "logged_in");
        // Ends the loader shown in register; on failure the fragment's onError hides it instead.
        view.hideLoader();
    }

    @Override
    public void register(String email, String password) {
        // Kept so onSuccess can store it; each new register call overwrites it.
        Username=email;
        try {
            HashMap<String, String> bodyParams = new HashMap<>();
            bodyParams.put("app", "radio");
            bodyParams.put("password", password);
            bodyParams.put("username", email);
            // The loader is shown before the request is built and sent; onSuccess here or the
            // fragment's onError hides it.
            view.showLoader();
            Service service = new Service(context);
            // Sends an empty JSON object together with the form parameters; the response comes
            // back to this controller's onSuccess or onError.
            service.executeUrlEncoded(Request.Method.POST, "https://www1.feeds.example/app_feeds/radio/api/authenticate.php?app=radioapp", "{}", bodyParams, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
