package com.melmetor.cbnradio.views.profile.reset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.views.BaseFragment;

/**
 * Shown by ResetPasswordFragment once the reset mail is sent. It replaced the form
 * without a back stack entry, so back leaves it the same way the form's own back button does.
 */
public class ResetPasswordSuccessFragment extends BaseFragment {

    public ResetPasswordSuccessFragment() {
    }

    public static ResetPasswordSuccessFragment newInstance() {
        ResetPasswordSuccessFragment fragment = new ResetPasswordSuccessFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayout so subclasses can swap the page. Each such layout must
        // contain btn_back, or the lookup returns null.
        View view = inflater.inflate(getLayout(), container, false);
        Button btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back handling, so this page is left the same way as
                // with the system back key. requireActivity throws once detached.
                requireActivity().onBackPressed();
            }
        });
        return view;
    }

    /** The page's layout; ChangePasswordSuccessFragment shows its own message on the same page. */
    protected int getLayout() {
        return R.layout.fragment_reset_password_success;
    }

    @Override
    public void onAlertDialogClickListener(boolean action) {

    }
}
