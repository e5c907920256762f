/*
 * Controller for the about screen. fetchData shows the view's loader and requests the info-screens
 * feed with a GET call, passing this controller as the callback. onSuccess parses the reply into
 * AboutCBN and hands it to the view as an IAboutFragment. Failures go to the base class onError.
 * It keeps its own strong references to the view and context, and its empty onDestroy leaves them
 * in place.
 */
package com.melmetor.cbnradio.views.about;

import android.content.Context;

import com.android.volley.Request;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.AboutCBN;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

public class AboutController extends BaseController implements IAboutController {
    private final IBaseView view;
    private final Context context;

    AboutController(IBaseView _view, Context _context) {
        super(_view, _context);
        context = _context;
        view = _view;
    }

    @Override
    public void fetchData() {
        try {
            view.showLoader();
            // The path is relative, so Service resolves it; the "{}" body goes with a GET request,
            // and the result or error comes back to this controller's callbacks.
            new Service(context).execute("Feeds/radio/infoscreens.aspx?app=cbnradio", Request.Method.GET, "{}", this);
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String _objJSON) {

        // The view stored in the base class must implement IAboutFragment for the cast that
        // follows to succeed.
        AboutCBN objAboutCBN = new Gson().fromJson(_objJSON, AboutCBN.class);
        ((IAboutFragment) getView()).dataFetched(objAboutCBN);
    }

    @Override
    public void onDestroy() {

    }
}
