/*
 * View contract for the about screen: a base view that also accepts the parsed AboutCBN result
 * from its controller.
 */
package com.melmetor.cbnradio.views.about;

import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.AboutCBN;

interface IAboutFragment extends IBaseView {
    void dataFetched(AboutCBN data);
}
