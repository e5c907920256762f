package com.melmetor.cbnradio.views.profile.changepassword;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.views.BaseFragment;

/**
 * Shown by ChangePasswordFragment once the server accepts the new password. It replaced the form
 * without a back stack entry, so back leaves it the same way the form's own back button does.
 */
public class ChangePasswordSuccessFragment extends BaseFragment {

    public ChangePasswordSuccessFragment() {
    }

    public static ChangePasswordSuccessFragment newInstance() {
        ChangePasswordSuccessFragment fragment = new ChangePasswordSuccessFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password_success, container, false);
        Button btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onAlertDialogClickListener(boolean action) {

    }
}
