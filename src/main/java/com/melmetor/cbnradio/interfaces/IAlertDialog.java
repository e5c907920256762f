/*
 * Callback reporting whether the yes button of an alert was pressed.
 */
package com.melmetor.cbnradio.interfaces;

public interface IAlertDialog {
  void onAlertDialogClickListener(boolean isYesClicked);
}
