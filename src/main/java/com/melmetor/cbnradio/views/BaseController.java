/*
 * Abstract base for controllers that start service calls and send the results back to a view. The
 * view is held through a WeakReference, so a pending request does not keep a screen alive.
 * onDestroy drops both the view and the context, after which getView returns null and onError does
 * nothing.
 */
package com.melmetor.cbnradio.views;

import android.content.Context;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.interfaces.IBaseController;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.services.IBaseService;

import java.lang.ref.WeakReference;

public abstract class BaseController implements IBaseController, IBaseService {

    private WeakReference<IBaseView> view;
    private Context context;

    /**
     * Returns null once the view is collected or onDestroy has cleared the reference.
     */
    protected IBaseView getView() {
        return view == null ? null : view.get();
    }

    public void setView(WeakReference<IBaseView> view) {
        this.view = view;
    }

    private Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected BaseController(IBaseView _view, Context _context) {
        view = new WeakReference<>(_view);
        context = _context;
    }

    @Override
    public void onError(com.melmetor.cbnradio.models.Error _error) {
        if (getView() != null) {
            // Code 401 goes to the invalid-session path with a localized message; every other code
            // shows the error's own message through onError.
            if (_error.getCode() == 401) {
                getView().onInvalidSession(getContext().getString(R.string.service_error_invalid_session));

        } else {
            getView().onError(_error.getMessage());
        }
    }
}

    @Override
    public void onDestroy() {
        view = null;
        context = null;
    }

}
