/*
 * Home screen view contract that adds nothing beyond IBaseView.
 */
package com.melmetor.cbnradio.views.home;

import com.melmetor.cbnradio.interfaces.IBaseView;

interface IHomeActivity extends IBaseView {
}
