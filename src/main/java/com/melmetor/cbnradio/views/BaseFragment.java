/*
 * Abstract fragment base that mirrors the activity base: a shared loading dialog, toast errors,
 * Firebase screen logging and IBaseView callbacks for controllers. The loader calls are guarded by
 * getActivity, so they do nothing while the fragment is detached. The dialog is shown through the
 * child fragment manager, so it belongs to this fragment rather than to the host activity.
 */
package com.melmetor.cbnradio.views;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.components.LoaderDialogFragment;
import com.melmetor.cbnradio.interfaces.IAlertDialog;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment implements IBaseView, IAlertDialog {

    private LoaderDialogFragment mLoaderDialogFragment;
    /**
     * Set in onAttach; this class keeps it but does not read it.
     */
    Context ctx;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onError(String _strMessage) {
        // The loader is hidden even when detached, but the toast needs an activity context, so it
        // is skipped when there is none.
        hideLoader();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), _strMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInvalidSession(String _strMessage) {
        hideLoader();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void showLoader() {
        if(getActivity() != null) {
            mLoaderDialogFragment = new LoaderDialogFragment();
            // Because the loader sits in the child fragment manager, it goes away with this
            // fragment.
            mLoaderDialogFragment.show(getChildFragmentManager(), "loading");
        }
    }

    @Override
    public void hideLoader() {
        if(getActivity() != null) {
            // Only a loader that has been added to a fragment manager is dismissed; the reference
            // is cleared either way.
            if (mLoaderDialogFragment != null && mLoaderDialogFragment.getFragmentManager() != null) {
                mLoaderDialogFragment.dismissAllowingStateLoss();
            }
        }
        mLoaderDialogFragment = null;
    }

    protected void updateScreenNameToAnalytics(String screenName,String siteSection,String section,String subSection1,String subSection2) {
        // The host activity is passed as the context; mFirebaseAnalytics is not checked here,
        // unlike in the activity base.
        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(),screenName,
                siteSection,section,subSection1,
                subSection2,"Title", EventNames.LoadScreenEvent,new ArrayList<String>());
    }
}
