/*
 * Shows an OK alert dialog through a single shared instance whose state lives in static fields.
 * Each show method stores the context, heading, message and type, and the invalid-session one also
 * stores a weakly held listener. showDialog then builds and shows a new dialog from those fields.
 * Only a type 2 dialog reacts to OK, by reporting true to the listener; isAlert is set while a
 * dialog is up and cleared on dismiss.
 */
package com.melmetor.cbnradio.components;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.interfaces.IAlertDialog;

import java.lang.ref.WeakReference;

public class AlertDialogBox {

    private static int type = 0;
    private static String heading;
    private static String content;
    private static Context mContext;
    /**
     * Held weakly so a stored listener does not keep its host alive after the host is gone.
     */
    private static WeakReference<IAlertDialog> sHostListener;
    private static AlertDialogBox instance = null;
    private static AlertDialog.Builder alertDialogBuilder;
    private static boolean isAlert = false;

    public static AlertDialogBox getInstance() {
        if (instance == null) {
            instance = new AlertDialogBox();
        }
        return instance;
    }

    public void showNetworkDialog(Context context, String _heading, String _content, int _type) {
        mContext = context;
        heading = _heading;
        content = _content;
        type = _type;
        showDialog();
    }

    /**
     * Only this entry point sets the listener that a type 2 OK click calls.
     */
    public void showInvalidSessionDialog(Context context, IAlertDialog listener, String _heading, String _content, int _type) {
        mContext = context;
        heading = _heading;
        content = _content;
        type = _type;
        sHostListener = new WeakReference<IAlertDialog>(listener);
        showDialog();
    }

    private void showDialog() {
        // The type of this dialog, kept for its click, since a later dialog overwrites the field.
        final int dialogType = type;
        alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(heading);
        // set dialog message
        alertDialogBuilder
                .setMessage(content)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // Other types just close through the button's default dismissal.
                        if (dialogType == 2) {
                            alertDialogBuilder.setCancelable(false);
                            sHostListener.get().onAlertDialogClickListener(true);
                            dialog.dismiss();
                        }
                    }
                });

        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                isAlert = false;
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        isAlert = true;
        // show it
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            alertDialog.show();
        }
    }

}
