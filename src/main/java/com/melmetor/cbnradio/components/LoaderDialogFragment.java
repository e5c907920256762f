package com.melmetor.cbnradio.components;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.melmetor.cbnradio.R;

/**
 * The progress dialog that BaseFragment and BaseAppCompactActivity show while a request runs; it
 * cannot be cancelled by the user, only dismissed by its host.
 */
public class LoaderDialogFragment extends DialogFragment {

    /**
     * The fragment manager needs a public no-argument constructor to recreate the dialog after a
     * configuration change.
     */
    public LoaderDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This blocks both the back key and taps outside the dialog.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loader, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // There is no dialog or window when the fragment is not shown as a dialog, for example
        // when it is added as a plain fragment.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
