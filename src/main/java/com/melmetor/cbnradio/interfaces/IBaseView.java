/*
 * View contract for showing and hiding a loader and reporting errors or invalid sessions.
 */
package com.melmetor.cbnradio.interfaces;

public interface IBaseView {
  void showLoader();

  void hideLoader();

  void onError(String message);

  void onInvalidSession(String message);
}
