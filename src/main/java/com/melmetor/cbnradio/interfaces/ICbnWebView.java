/*
 * Callbacks a web view host receives on page load, URL change or page error.
 */
package com.melmetor.cbnradio.interfaces;

public interface ICbnWebView {
  void pageLoaded();

  void urlChnaged();

  void pageError();
}
