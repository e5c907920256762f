/*
 * Contract giving controllers a single teardown callback, onDestroy.
 */
package com.melmetor.cbnradio.interfaces;

public interface IBaseController {
  void onDestroy();
}
